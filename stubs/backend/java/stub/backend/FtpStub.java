// Stand-in for the app's photo FTP servers (ftp.attendance.example, ftp.example, ftp.server.example),
// which can't be had here: one Apache FtpServer on 127.0.0.1:21 accepting the user/password pairs the
// app's code logs in with, all sharing one home folder that holds /AttendenceImage/.
package stub.backend;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

final class FtpStub {
    /** user/password pairs as written in AttendanceFragment, ClsFieldAttendance and ClsScheduleFragDetail. */
    static final String[][] ACCOUNTS = {
            {"FTP_USERNAME_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER"}, // AttendanceFragment -> ftp.attendance.example
            {"FTP_USERNAME", "FTP_PASSWORD"},                         // ClsFieldAttendance -> ftp.example
            {"FTP_USER", "FTP_PASSWORD"},                             // ClsScheduleFragDetail -> ftp.server.example
    };
    /** The folder every upload path of the app starts with. */
    static final String UPLOAD_DIR = "AttendenceImage";

    private FtpStub() {
    }

    static FtpServer start(File home, int port) throws FtpException {
        new File(home, UPLOAD_DIR).mkdirs();
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        String address = BackendServer.address("ftp.attendance.example");
        listenerFactory.setServerAddress(address);
        listenerFactory.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(address);
        data.setPassiveExternalAddress(address);
        listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        serverFactory.addListener("default", listenerFactory.createListener());

        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        for (String[] acc : ACCOUNTS) {
            BaseUser user = new BaseUser();
            user.setName(acc[0]);
            user.setPassword(acc[1]);
            user.setHomeDirectory(home.getAbsolutePath());
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            users.save(user);
        }
        serverFactory.setUserManager(users);
        FtpServer server = serverFactory.createServer();
        server.start();
        return server;
    }
}
