/*
 * Stand-in for the upload website that Send WordPhoto (SendData) posts to: a small HTTP server on
 * this machine, on the JDK's com.sun.net.httpserver.
 *
 *   java -cp target/classes UploadServer PORT FOLDER
 *
 * It decodes SendData's body (six writeUTF strings: login, password, send-to, from, optional
 * command, diary text; then the photo's JPEG bytes up to the end) and stores each upload in FOLDER
 * as upload-N.txt (the six strings) and upload-N.jpg (the photo, byte for byte). It answers 200
 * when stored, 400 when the body cannot be decoded and 401 when the login is blank; the response
 * body says why.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UploadServer implements HttpHandler {

    private static final String[] FIELDS = {"login", "password", "send to", "from", "optional command", "text"};

    private final File folder;
    private int uploads;

    public UploadServer(File folder) {
        this.folder = folder;
    }

    /** Starts the server on that port of this machine, storing uploads in that folder. */
    public static HttpServer start(int port, File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new UploadServer(folder));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: UploadServer PORT FOLDER");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Upload stand-in listening on http://localhost:" + server.getAddress().getPort() + "/upload, storing in " + args[1]);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String[] values = new String[FIELDS.length];
        byte[] photo;
        try {
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readUTF();
            }
            photo = readAll(in);
        } catch (IOException e) {
            answer(exchange, 400, "Cannot decode the upload: " + e);
            return;
        }
        if (values[0].trim().length() == 0) {
            answer(exchange, 401, "Refused: the login is blank");
            return;
        }
        String name;
        synchronized (this) {
            name = "upload-" + (++uploads);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < FIELDS.length; i++) {
                text.append(FIELDS[i]).append(": ").append(values[i]).append('\n');
            }
            write(new File(folder, name + ".txt"), text.toString().getBytes("UTF-8"));
            write(new File(folder, name + ".jpg"), photo);
        }
        answer(exchange, 200, "Stored " + name + " for " + values[0] + ": " + photo.length + " bytes of photo");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void answer(HttpExchange exchange, int status, String message) throws IOException {
        System.out.println(status + " " + message);
        byte[] body = message.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
