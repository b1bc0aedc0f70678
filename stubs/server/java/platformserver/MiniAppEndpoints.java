/*
 * Mini-program endpoints of the replacement platform server: the detail of a mini program and its
 * package, a zip made from the files in platformserver/miniapps/<appguid>/ on the class path.
 */
package platformserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class MiniAppEndpoints {

    static void register(PlatformServer server) {
        Store store = server.store;
        // params appguid, type (1 debug, 2 debug update: the debug version; 3 release: the released one)
        server.on("getmpappdetail", call -> {
            JsonObject app = store.find("miniapps", "appguid", call.field("appguid"));
            if (app == null) {
                call.status(200, 0, "小程序不存在：" + call.field("appguid"));
                return;
            }
            boolean debug = "1".equals(call.field("type")) || "2".equals(call.field("type"));
            if (debug && !app.has("debugversionguid")) {
                call.status(200, 0, "小程序没有调试版本：" + call.field("appguid"));
                return;
            }
            JsonObject detail = app.deepCopy();
            detail.remove("debugversionguid");
            if (debug) detail.add("versionguid", app.get("debugversionguid"));
            detail.add("description", app.get("des"));
            call.ok(detail);
        });
        // GET ?appguid=…: the icon.png among the app's files (the detail's icon points here)
        server.on("mpappicon", call -> {
            URL icon = MiniAppEndpoints.class.getResource("miniapps/" + call.field("appguid") + "/icon.png");
            if (icon == null) {
                call.status(404, 0, "no icon");
                return;
            }
            try (InputStream in = icon.openStream()) {
                call.send(200, "image/png", Call.readAll(in));
            }
        });
        // GET ?versionguid=…: the package of that version
        server.on("downloadmpapp", call -> {
            JsonObject app = store.find("miniapps", "versionguid", call.field("versionguid"));
            if (app == null) app = store.find("miniapps", "debugversionguid", call.field("versionguid"));
            if (app == null) call.status(404, 0, "小程序版本不存在：" + call.field("versionguid"));
            else call.send(200, "application/zip", zip(app.get("appguid").getAsString(), app.get("name").getAsString()));
        });
    }

    /** The app's files, each under the folder named after the app, which the client opens after unpacking. */
    static byte[] zip(String appguid, String name) throws IOException {
        URL dir = MiniAppEndpoints.class.getResource("miniapps/" + appguid + "/");
        if (dir == null) throw new IOException("no files for mini program " + appguid);
        Path root;
        try {
            root = Paths.get(dir.toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(name + "/" + root.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
