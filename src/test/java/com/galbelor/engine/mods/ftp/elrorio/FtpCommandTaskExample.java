/*
 * Starts an embedded FTP server on the loopback address, port 2121, with one user whose home is
 * the current directory. It then writes a matching profile named local into the FTP profile file.
 * The engine runs the FTP command task with the task name example, that profile and a script taken
 * from the first argument or a two-command default. Finally it prints the exit code and the task
 * log path and stops the server.
 */
package com.galbelor.engine.mods.ftp.elrorio;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

/**
 * README example: Apache FtpServer on 127.0.0.1:2121 (user ann, password secret, serving the
 * working directory), an FTP profile "local" for it, then the engine stand-in runs the
 * FTP_COMMAND-J task with the script given as the argument (lines separated by *EOL*).
 */
public class FtpCommandTaskExample {

    public static void main(String[] args) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(2121);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ann");
        user.setPassword("secret");
        user.setHomeDirectory(new File(".").getAbsolutePath());
        // The user manager is set on the factory before the user is saved, because the save goes
        // through the factory's manager.
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();

        // The profile file is loaded first, so its other entries are kept and only the local_ keys
        // are replaced when it is saved.
        Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_ELRORIO_FILEPATH, null);
        props.setProperty("local_host", "127.0.0.1");
        props.setProperty("local_port", "2121");
        props.setProperty("local_username", "ann");
        props.setProperty("local_password", PasswordEncDec.encryptPassword("secret"));
        UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_ELRORIO_FILEPATH, "FTP profiles");

        // Script lines are joined with *EOL*, so the default runs PWD and then SYST.
        String script = args.length > 0 ? args[0] : "PWD*EOL*SYST";
        int exitCode = Engine.runTask(FtpCommandTask_elrorio.class.getName(), new String[] {"example", "local", script});
        System.out.println("exitCode = " + exitCode + ", task log: " + new File(Paths.TASKLOGS_FOLDER, "example"));
        server.stop();
    }
}
