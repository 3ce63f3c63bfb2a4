/*
 * Part of the device stand-in (see DeviceStandIn): a plain replacement for the switch or router
 * that the command service and file copy libraries talk to. It is no device.
 */
package device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.util.List;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;

/**
 * The SSH2 front, on Apache MINA SSHD. It offers only what the project's SSH2 client speaks:
 * diffie-hellman-group1-sha1, an ssh-rsa host key, 3des-cbc and hmac-sha1. Password logins,
 * and public keys listed in the -keys file, get the command line as their shell; scp exec
 * requests work in the file folder.
 */
public class Ssh2Front implements Front {

    private SshServer _server;

    //--------------------------------------------------------------------------
    public Ssh2Front(final Settings settings, int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);

        _server = SshServer.setUpDefaultServer();
        _server.setHost("127.0.0.1");
        _server.setPort(port);
        _server.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(
            false, List.of(BuiltinDHFactories.dhg1), ServerBuilder.DH2KEX));
        _server.setCipherFactories(List.of(BuiltinCiphers.tripledescbc));
        _server.setMacFactories(List.of(BuiltinMacs.hmacsha1));
        _server.setSignatureFactories(List.of(BuiltinSignatures.rsa));
        _server.setKeyPairProvider(KeyPairProvider.wrap(generator.generateKeyPair()));
        _server.setPasswordAuthenticator((user, password, session) ->
            user.equals(settings._user) && password.equals(settings._password));
        if (settings._keys != null) {
            final AuthorizedKeysAuthenticator keys =
                new AuthorizedKeysAuthenticator(Paths.get(settings._keys));
            _server.setPublickeyAuthenticator((user, key, session) ->
                user.equals(settings._user) && keys.authenticate(user, key, session));
        }
        _server.setShellFactory(channel -> new Shell(settings));
        _server.setCommandFactory(new ScpCommandFactory());
        _server.setFileSystemFactory(
            new VirtualFileSystemFactory(Paths.get(settings._dir).toAbsolutePath()));
        _server.start();
    }

    public int port() {
        return _server.getPort();
    }

    public void stop() {
        try {
            _server.stop(true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    //--------------------------------------------------------------------------
    /**
     * A shell: the command line, on a thread of its own, since blocking in start() would stall
     * the channel's window adjusts.
     */
    private static class Shell implements Command, Runnable {

        private Settings _settings;
        private InputStream _in;
        private OutputStream _out;
        private ExitCallback _exit;

        Shell(Settings settings) {
            _settings = settings;
        }

        public void setInputStream(InputStream in) {
            _in = in;
        }

        public void setOutputStream(OutputStream out) {
            _out = out;
        }

        public void setErrorStream(OutputStream err) {
        }

        public void setExitCallback(ExitCallback exit) {
            _exit = exit;
        }

        public void start(ChannelSession channel, Environment env) {
            Thread thread = new Thread(this, "ssh2 shell");
            thread.setDaemon(true);
            thread.start();
        }

        public void destroy(ChannelSession channel) throws IOException {
            _in.close();
        }

        public void run() {
            try {
                new CommandLine(_settings).run(_in, _out, false);
            } catch (IOException e) {
                // the channel closed while the command line was writing
            }
            _exit.onExit(0);
        }
    }
}
