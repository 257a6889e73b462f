/*
 * One text field of a deep link for server index: 0 post path, 1 whole URL (host and post path),
 * 2 host, 3 tag-search path, 4 credentials as user:password.
 */
package unnamed;

public final class FieldUpdate implements Runnable {
    public final ServerSwipeListener listener;
    public final int index;
    public final String value;
    public final int field;

    public FieldUpdate(ServerSwipeListener listener, int index, String value, int field) {
        this.listener = listener;
        this.index = index;
        this.value = value;
        this.field = field;
    }

    @Override
    public void run() {
        ServerPrefsModel model = listener.activity.model;
        switch (field) {
            case 0:
                model.setPostDocPath(index, value);
                break;
            case 1:
                ServerUrl url = ServerUrl.parse(value);
                model.setUrl(index, url.baseUrl);
                model.setPostDocPath(index, url.path);
                break;
            case 2:
                model.setUrl(index, value);
                break;
            case 3:
                model.setTagSuggestionsPath(index, PrefKeys.normalizeTagPath(value));
                break;
            default:
                int colon = value.indexOf(':');
                model.setUsername(index, colon >= 0 ? value.substring(0, colon) : value);
                if (colon >= 0) {
                    model.setPassword(value.substring(colon + 1), index);
                }
                break;
        }
    }
}
