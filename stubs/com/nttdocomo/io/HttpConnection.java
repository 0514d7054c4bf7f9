// Stand-in for the DoJa handset runtime's HTTP connection type; the handset's http scheme
// (handset.Schemes.Http) gives one over java.net.
package com.nttdocomo.io;

import java.io.IOException;
import javax.microedition.io.ContentConnection;

public interface HttpConnection extends ContentConnection {
    String GET = "GET";

    void setRequestMethod(String method) throws IOException;

    void connect() throws IOException;
}
