package syteto.execagent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;

/**
 * The security sandbox of a load test job's JVM, started with
 * -Djava.security.manager=syteto.execagent.ExecAgentJobSecurityManager by the exec agent in
 * service provider mode and with -enableJobSecurityManager: the job may not run OS commands, not
 * replace this security manager, and not write or delete files outside its job directory (its
 * working directory) and the temporary directory. Everything else is allowed.
 */
public class ExecAgentJobSecurityManager extends SecurityManager {

  private final Path jobDirectory = realPath(Paths.get(System.getProperty("user.dir")));
  private final Path tempDirectory = realPath(Paths.get(System.getProperty("java.io.tmpdir")));

  public void checkPermission(Permission permission) {
    if (permission instanceof RuntimePermission && permission.getName().equals("setSecurityManager")) {
      throw new SecurityException("job security manager: " + permission + " denied");
    }
  }

  public void checkPermission(Permission permission, Object context) {
    checkPermission(permission);
  }

  public void checkExec(String command) {
    throw new SecurityException("job security manager: OS command " + command + " denied");
  }

  public void checkWrite(String file) {
    checkJobFile(file);
  }

  public void checkDelete(String file) {
    checkJobFile(file);
  }

  private void checkJobFile(String file) {
    Path path = realPath(Paths.get(file));
    if (!path.startsWith(jobDirectory) && !path.startsWith(tempDirectory)) {
      throw new SecurityException("job security manager: access to " + file + " outside of the job directory denied");
    }
  }

  private static Path realPath(Path path) {
    Path absolute = path.toAbsolutePath();
    Path existing = absolute;
    while (existing != null && !Files.exists(existing, LinkOption.NOFOLLOW_LINKS)) {
      existing = existing.getParent();
    }
    if (existing == null) {
      return absolute.normalize();
    }
    try {
      Path real = existing.toRealPath();
      if (existing.getNameCount() == absolute.getNameCount()) {
        return real;
      }
      return real.resolve(absolute.subpath(existing.getNameCount(), absolute.getNameCount())).normalize();
    } catch (IOException e) {
      throw new SecurityException("job security manager: access to " + path + " denied");
    }
  }
}
