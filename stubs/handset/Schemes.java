// Stand-in for the handset's connection schemes, handed to microemu's CLDC Connector:
// scratchpad (the handset's persistent store, one file), resource (the application's own
// resources) and http (a com.nttdocomo.io.HttpConnection over java.net).
package handset;

import com.nttdocomo.io.HttpConnection;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

public final class Schemes {
    /** Size of the scratchpad: 200 KB. */
    public static final int SCRATCHPAD_SIZE = 204800;

    private Schemes() {
    }

    /** The scratchpad's file: the system property "scratchpad", else scratchpad.bin here. */
    public static File scratchpadFile() {
        return new File(System.getProperty("scratchpad", "scratchpad.bin"));
    }

    public static void register() {
        ImplFactory.registerGCF("scratchpad", new ConnectorAdapter() {
            public Connection open(String name, int mode, boolean timeouts) {
                int pos = name.indexOf("pos=");
                return new Scratchpad(pos < 0 ? 0 : Integer.parseInt(name.substring(pos + 4)));
            }
        });
        ImplFactory.registerGCF("resource", new ConnectorAdapter() {
            public Connection open(String name, int mode, boolean timeouts) throws IOException {
                String path = name.substring("resource://".length());
                InputStream in = Schemes.class.getResourceAsStream(path);
                if (in == null) throw new FileNotFoundException(path);
                return new Stream() {
                    public InputStream openInputStream() {
                        return in;
                    }
                };
            }
        });
        ImplFactory.registerGCF("http", new ConnectorAdapter() {
            public Connection open(String name, int mode, boolean timeouts) throws IOException {
                return new Http(name);
            }
        });
    }

    /** A connection that gives streams; the data streams wrap the plain ones. */
    abstract static class Stream implements StreamConnection {
        public InputStream openInputStream() throws IOException {
            throw new IOException("not readable");
        }

        public OutputStream openOutputStream() throws IOException {
            throw new IOException("not writable");
        }

        public DataInputStream openDataInputStream() throws IOException {
            return new DataInputStream(openInputStream());
        }

        public DataOutputStream openDataOutputStream() throws IOException {
            return new DataOutputStream(openOutputStream());
        }

        public void close() {
        }
    }

    /** The store read and written from byte pos; a missing file reads as zeros. */
    static final class Scratchpad extends Stream {
        private final int pos;

        Scratchpad(int pos) {
            this.pos = pos;
        }

        public InputStream openInputStream() throws IOException {
            byte[] data = new byte[SCRATCHPAD_SIZE - pos];
            File file = scratchpadFile();
            if (file.exists()) {
                try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
                    f.seek(pos);
                    f.read(data);
                }
            }
            return new ByteArrayInputStream(data);
        }

        public OutputStream openOutputStream() {
            return new ByteArrayOutputStream() {
                public void close() throws IOException {
                    if (pos + count > SCRATCHPAD_SIZE) throw new IOException("past the scratchpad's end");
                    try (RandomAccessFile f = new RandomAccessFile(scratchpadFile(), "rw")) {
                        if (f.length() < SCRATCHPAD_SIZE) f.setLength(SCRATCHPAD_SIZE);
                        f.seek(pos);
                        f.write(buf, 0, count);
                    }
                }
            };
        }
    }

    /** GET over java.net: the JVM's http.proxyHost/http.proxyPort settings apply; the body is read as it arrives. */
    static final class Http extends Stream implements HttpConnection {
        private final HttpURLConnection con;

        /**
         * Inherits an output stream that always throws, so no POST body can be sent, unlike DoJa's
         * HttpConnection.
         */
        Http(String url) throws IOException {
            con = (HttpURLConnection) new URL(url).openConnection();
        }

        public void setRequestMethod(String method) throws IOException {
            con.setRequestMethod(method);
        }

        public void connect() throws IOException {
            con.connect();
        }

        public InputStream openInputStream() throws IOException {
            return con.getInputStream();
        }

        public long getLength() {
            return con.getContentLengthLong();
        }

        public String getType() {
            return con.getContentType();
        }

        public String getEncoding() {
            return con.getContentEncoding();
        }

        /**
         * Disconnecting can cut off a body stream still being read, while a GCF connection is kept
         * open until its open streams are closed.
         */
        public void close() {
            con.disconnect();
        }
    }
}
