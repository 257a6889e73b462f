/*
 * Names the share screen's servers: the host of the server's URL, else its number.
 */
package unnamed;

import java.util.function.IntFunction;

import net.ixvarix.myshare.MyShareTagActivity;

public final class ServerNameMapper implements IntFunction<String> {
    public final MyShareTagActivity activity;

    public ServerNameMapper(MyShareTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public String apply(int index) {
        SearchServer server = activity.storage.getServer(index);
        return server != null && server.url != null ? server.url.getHost() : String.valueOf(index + 1);
    }
}
