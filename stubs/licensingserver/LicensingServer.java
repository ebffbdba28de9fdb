// Stand-in for the licensing server: an XML-RPC endpoint on loopback that refuses every call.
package licensingserver;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

/**
 * Answers every call with a fault, and prints the method and the names of the parameters it got
 * (the keys of a struct, else the parameter's type). Run with the port as its argument.
 */
public final class LicensingServer {

    private static final int REFUSED = 403;

    private LicensingServer() {
    }

    public static WebServer start(int port) throws Exception {
        WebServer web = new WebServer(port, InetAddress.getLoopbackAddress());
        XmlRpcServerConfigImpl config = new XmlRpcServerConfigImpl();
        config.setEnabledForExtensions(true);
        web.getXmlRpcServer().setConfig(config);
        web.getXmlRpcServer().setHandlerMapping(method -> request -> {
            List<Object> names = new ArrayList<>();
            for (int i = 0; i < request.getParameterCount(); i++) {
                Object param = request.getParameter(i);
                names.add(param instanceof Map ? new TreeSet<>(((Map<?, ?>) param).keySet()) : param.getClass().getSimpleName());
            }
            System.out.println("Licensing server: " + request.getMethodName() + " " + names);
            throw new XmlRpcException(REFUSED, "Refused: this licensing server is a stand-in and registers no one");
        });
        web.start();
        return web;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        start(port);
        System.out.println("Licensing server stand-in on http://127.0.0.1:" + port + "/xmlrpc");
    }
}
