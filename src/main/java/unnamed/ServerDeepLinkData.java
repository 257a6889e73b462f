/*
 * The per-server fields of a myshareapp:// link. Server 1 takes the plain parameter names, server
 * n from 2 to 5 the name followed by n, e.g.
 * myshareapp://settings?url=https://host/MyVector/mysharesend.fcgi&credentials=user:password&host2=http://other
 */
package unnamed;

public final class ServerDeepLinkData {
    public static final String[] URL_PARAMS = names("url");
    public static final String[] HOST_PARAMS = names("host");
    public static final String[] CREDENTIAL_PARAMS = names("credentials");
    public static final String[] POST_DOC_PATH_PARAMS = names("postDocPath");
    public static final String[] TAG_SUGGESTIONS_PATH_PARAMS = names("tagSuggestionsPath");
    public static final String[] NO_TAG_SUGGESTIONS_PARAMS = names("noTagSuggestions");

    public final String[] urls, hosts, credentials, postDocPaths, tagSuggestionsPaths;
    public final Boolean[] tagSuggestionsEnabled;

    public ServerDeepLinkData(String[] urls, String[] hosts, String[] credentials, String[] postDocPaths,
                              String[] tagSuggestionsPaths, Boolean[] tagSuggestionsEnabled) {
        this.urls = urls;
        this.hosts = hosts;
        this.credentials = credentials;
        this.postDocPaths = postDocPaths;
        this.tagSuggestionsPaths = tagSuggestionsPaths;
        this.tagSuggestionsEnabled = tagSuggestionsEnabled;
    }

    private static String[] names(String name) {
        return new String[] {name, name + 2, name + 3, name + 4, name + 5};
    }

    // A server is in the link when any of its fields is.
    public boolean hasServer(int i) {
        return !urls[i].isEmpty() || !hosts[i].isEmpty() || !credentials[i].isEmpty() || !postDocPaths[i].isEmpty()
                || !tagSuggestionsPaths[i].isEmpty() || tagSuggestionsEnabled[i] != null;
    }
}
