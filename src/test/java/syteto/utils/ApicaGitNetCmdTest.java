/*
 * Drives the Git command singleton against a bare repository created with JGit in a temporary
 * directory. The test points the static MyTests path of WebAdmin and the runtime data directory at
 * the temporary folder, and writes a Git config that names the bare repository as host. It then
 * goes through commit and push, pull of a change pushed from a second clone, branch creation,
 * switching and merging, and a merge conflict. The instance and its response text are static, so
 * the instance is reset before and after use, and both changed paths are restored in finally.
 */
package syteto.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import syteto.proxysniffer.ProxySnifferSettings;
import syteto.webadmininterface.WebAdmin;

class ApicaGitNetCmdTest {

    /**
     * Creates or overwrites the named file under the directory.
     */
    static void write(File dir, String name, String text) throws Exception {
        Files.writeString(new File(dir, name).toPath(), text);
    }

    static String read(File dir, String name) throws Exception {
        return Files.readString(new File(dir, name).toPath());
    }

    // --- MyTests against a bare repository: commit + push, pull of another clone's change, branch create / switch / merge, conflict
    @Test
    void myTestsSyncedWithABareRemote(@TempDir Path dir) throws Exception {
        String runtimeDir = ProxySnifferSettings.getRuntimeDataDirectory();
        // setAccessible lets the test replace the static field's value, and the old value is kept
        // so that finally can put it back.
        Field myTestsPath = WebAdmin.class.getDeclaredField("myTestsPath");
        myTestsPath.setAccessible(true);
        Object oldMyTests = myTestsPath.get(null);
        File remote = dir.resolve("remote.git").toFile(), myTests = dir.resolve("MyTests").toFile(), other = dir.resolve("other").toFile();
        try {
            Git.init().setBare(true).setDirectory(remote).call().close();
            myTests.mkdirs();
            myTestsPath.set(null, myTests.getPath());
            ProxySnifferSettings.setRuntimeDataDirectory(dir.toString());
            ApicaGitConfig config = new ApicaGitConfig();
            config.gitHost = remote.getPath();
            // The config is written only after the runtime directory points at the temporary
            // folder, and resetInstance comes after it so that getInstance builds a fresh instance
            // once the config is in place.
            config.writeToFile();
            ApicaGitNetCmd.resetInstance();
            ApicaGitNetCmd git = ApicaGitNetCmd.getInstance();
            // The response is cleared here and again before the conflicting merge, so the later
            // checks see only the text of the calls that follow.
            ApicaGitNetCmd.setResponse("");
            // Settings fail verification until initialize has run.
            assertFalse(git.verifySettings());
            git.initialize(false, null);
            assertTrue(git.verifySettings());
            assertDoesNotThrow(() -> git.generateGraph());

            write(myTests, "a.txt", "one\n");
            // Status keys are Files relative to the MyTests folder, and a new file is "Untracked".
            assertEquals("Untracked", git.statusLocalChanges().get(new File("a.txt")));
            git.addFileStage(new String[] { "a.txt" });
            git.commitLocalChanges("add a");
            // The response text is passed as the failure message so that Git's output shows when a
            // step fails.
            assertTrue(git.pushLocalChanges(), ApicaGitNetCmd.getResponse());
            // A second clone changes a.txt and pushes, so pullFromServer must bring "two" into
            // MyTests.
            try (Git o = Git.cloneRepository().setURI(remote.getPath()).setDirectory(other).call()) {
                assertEquals("one\n", read(other, "a.txt"));
                write(other, "a.txt", "two\n");
                o.commit().setAll(true).setMessage("change a").call();
                o.push().call();
            }
            git.pullFromServer();
            assertEquals("two\n", read(myTests, "a.txt"), ApicaGitNetCmd.getResponse());

            git.getBranchListALL();
            git.newLocalBranch("feature");
            assertEquals("refs/heads/feature", git.getCurrentBranch());
            // newLocalBranch also checks out the new branch: "feat" is created while on "feature"
            // and becomes current.
            git.newLocalBranch("feat");
            assertEquals("refs/heads/feat", git.getCurrentBranch());
            git.switchLocalChanges("feature");
            write(myTests, "b.txt", "b\n");
            git.addFileStage(new String[] { "b.txt" });
            git.commitLocalChanges("add b");
            git.switchLocalChanges("master");
            // b.txt was committed only on "feature", so it is absent once master is checked out.
            assertFalse(new File(myTests, "b.txt").exists());
            // Merging feature while on master brings b.txt into the working folder.
            git.mergeBranch("refs/heads/master", "refs/heads/feature", null);
            assertEquals("b\n", read(myTests, "b.txt"), ApicaGitNetCmd.getResponse());

            git.switchLocalChanges("feature");
            write(myTests, "a.txt", "feature\n");
            git.addFileStage(new String[] { "a.txt" });
            git.commitLocalChanges("a on feature");
            git.switchLocalChanges("master");
            write(myTests, "a.txt", "master\n");
            git.addFileStage(new String[] { "a.txt" });
            git.commitLocalChanges("a on master");
            ApicaGitNetCmd.setResponse("");
            // Both branches changed a.txt since the last merge, so the merge reports CONFLICTING,
            // status marks a.txt "Conflicting", and a pull in that state answers with a request to
            // fix the conflicts.
            git.mergeBranch("refs/heads/master", "refs/heads/feature", null);
            assertTrue(ApicaGitNetCmd.getResponse().contains("CONFLICTING"), ApicaGitNetCmd.getResponse());
            assertEquals("Conflicting", git.statusLocalChanges().get(new File("a.txt")));
            git.pullFromServer();
            assertTrue(ApicaGitNetCmd.getResponse().contains("fix conflicts"));
        }
        finally {
            // Resetting keeps later users from getting an instance bound to the temporary folder.
            ApicaGitNetCmd.resetInstance();
            myTestsPath.set(null, oldMyTests);
            ProxySnifferSettings.setRuntimeDataDirectory(runtimeDir);
        }
    }
}
