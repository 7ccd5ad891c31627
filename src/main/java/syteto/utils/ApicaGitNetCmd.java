package syteto.utils;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import syteto.proxysniffer.Stdout;
import syteto.webadmininterface.WebAdmin;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.FetchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.api.errors.AbortedByHookException;
import org.eclipse.jgit.api.errors.ConcurrentRefUpdateException;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.InvalidRefNameException;
import org.eclipse.jgit.api.errors.InvalidRemoteException;
import org.eclipse.jgit.api.errors.NoHeadException;
import org.eclipse.jgit.api.errors.NoMessageException;
import org.eclipse.jgit.api.errors.RefAlreadyExistsException;
import org.eclipse.jgit.api.errors.RefNotFoundException;
import org.eclipse.jgit.api.errors.TransportException;
import org.eclipse.jgit.api.errors.UnmergedPathsException;
import org.eclipse.jgit.api.errors.WrongRepositoryStateException;
import org.eclipse.jgit.errors.NoWorkTreeException;
import org.eclipse.jgit.errors.RevisionSyntaxException;
import org.eclipse.jgit.lib.BranchTrackingStatus;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.JschConfigSessionFactory;
import org.eclipse.jgit.transport.OpenSshConfig;
import org.eclipse.jgit.transport.SshSessionFactory;
import org.eclipse.jgit.transport.SshTransport;
import org.eclipse.jgit.transport.Transport;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.util.FS;

/**
 * Implements ProgressMonitor so that fetch, pull and push commands can pass this object to
 * setProgressMonitor and have their task titles and percentages written into response and
 * responsePers.
 */
public class ApicaGitNetCmd implements ProgressMonitor {
    /**
     * Shared by every instance and read at call time by the proxy hooks and the SSH factory, so
     * reloading it in getInstance or verifySettings changes their behaviour from then on.
     */
    public static ApicaGitConfig gitConfig;
    /**
     * Accumulated HTML log; methods append fragments led by br tags or by nothing, and callers
     * clear or replace it through setResponse.
     */
    static String response;
    /**
     * getResponse shows it in red after response; endTask empties it when a task finishes.
     */
    static String responsePers = ""; // last progress bar persentage of progressMonitor
    /**
     * Null until verifySettings or generateGraph opens the repository.
     */
    Git git;
    /**
     * Set to true by verifySettings once the repository is open and the config is read, before any
     * remote check.
     */
    boolean initDone = false;
    /**
     * Holds full ref names such as refs/heads/master from the last branch listing;
     * isBranchExistLocal, newLocalBranch and deleteLocalBranch read it, so it only reflects that
     * listing.
     */
    ArrayList<String> localRepoList = new ArrayList<String>();
    /**
     * Full remote-tracking ref names such as refs/remotes/origin/master from the last listing;
     * remoteContains, and through it allowPull, allowPush and mergeBranch, read it.
     */
    ArrayList<String> remoteRepoList = new ArrayList<String>();
    /**
     * Written by TrackStatus only when the branch has an upstream; otherwise ahead and behind keep
     * their earlier values.
     */
    boolean ahead = false;
    boolean behind = false;
    /**
     * The single instance handed out by getInstance; resetInstance clears it.
     */
    private static ApicaGitNetCmd instance = null;
    /**
     * Null until statusLocalChanges runs; newCopyOfRemote proceeds only when it is non-null and
     * empty.
     */
    HashMap<File, String> filesInChangesState;

    /**
     * Creates the instance lazily, so the Git settings are read and the proxy hooks installed only
     * on a call that finds instance null, such as the first call or the first after resetInstance.
     */
    public static ApicaGitNetCmd getInstance() {
        if (instance == null) {
            instance = new ApicaGitNetCmd();
            try {
                // On IOException the error is logged and gitConfig keeps whatever value it had,
                // which may be null, and then no proxy hooks are installed.
                gitConfig = ApicaGitConfig.readFromFile();
            } catch (IOException e1) {
                Stdout.log(Level.ERROR, "Git API Exception", e1);
            }
            // Authenticator.setDefault and ProxySelector.setDefault replace JVM-wide defaults, so
            // these hooks affect every URL connection in the process, not only Git.
            if (gitConfig != null && gitConfig.getUseProxy()) {
                // just set the username and password for proxy
                // configuration
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        // Credentials are given only for proxy challenges while the proxy flag is
                        // still set and the trimmed user name is longer than one character; a name
                        // such as "a" falls through to the base Authenticator, which returns null.
                        if (getRequestorType() == RequestorType.PROXY && gitConfig.getUseProxy()) {
                            if (gitConfig.getProxyAuthUsername().trim().length() > 1) {
                                return new PasswordAuthentication( gitConfig.getProxyAuthUsername(),gitConfig.getProxyAuthPassword().toCharArray() );
                            }
                        }
                        return super.getPasswordAuthentication();
                    }

                });

                ProxySelector.setDefault(new ProxySelector() {
                    // save default ProxySelector
                    final ProxySelector delegate = ProxySelector.getDefault();

                    @Override
                    public List<Proxy> select(URI uri) {
                        if (uri.toString().contains("github") && uri.toString().contains("http") && gitConfig.getUseProxy()) {
                            return Arrays.asList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved( gitConfig.getProxyHost(), gitConfig.getProxyPort() )));
                        } else if (uri.toString().contains("github") && uri.toString().contains("socket") && gitConfig.getUseProxy()) {
                            // A URI containing "github" and "socket" but not "http" is sent
                            // through a SOCKS proxy on the same host and port.
                            return Arrays.asList(new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved( gitConfig.getProxyHost(), gitConfig.getProxyPort() )));
                        } else {
                            // fall back to default proxy
                            return delegate == null ? Arrays.asList(Proxy.NO_PROXY) : delegate.select(uri);
                        }
                    }

                    @Override
                    public void connectFailed(URI uri, SocketAddress sa,IOException e) {
                        // Only checks its arguments; a failed proxy connection is not recorded and
                        // does not change later selections.
                        if (uri == null || sa == null || e == null) {
                            throw new IllegalArgumentException("Arguments can't be null.");
                        }
                    }
                });
            }
        }

        return instance;
    }

    /**
     * Builds an object without reading the settings or installing proxy hooks; those steps happen
     * only in getInstance.
     */
    public ApicaGitNetCmd() {

    }



    /**
     * initialize git for existing folder
     * will make a backup of the current data and folder as branch.
     *
     * @param isbackuy true for making a backup.
     * @param backbranchname name of the backup branch, used if isbackuy is true
     */
    public void initialize(boolean isbackuy, String backbranchname){

        // Expects verifySettings to have set git; it overwrites origin with the configured host,
        // optionally saves the existing folder as a backup branch, then fetches.
        try {
            StoredConfig config = git.getRepository().getConfig();
            Set<String> remoteNames = config.getSubsections("remote");
            // Reports how many remote sections existed before origin is overwritten below.
            response += "<br> prevoius remotes  "+remoteNames.size();
            // The refspec maps every branch on the server to a matching ref under
            // refs/remotes/origin, which the branch lists and the origin/<name> start points rely
            // on.
            config.setString("remote", "origin", "url",  gitConfig.getGitHost());
            config.setString("remote", "origin", "fetch", "+refs/heads/*:refs/remotes/origin/*");
            // Writes the changed config to disk, so it persists beyond this repository object and
            // is still there after later calls reopen the repository.
            config.save();
            remoteNames = config.getSubsections("remote");
            for(String remoteName : remoteNames){
                String url = config.getString("remote", remoteName, "url");
                response += "<br>" + remoteName + " '" + url + "' added..";
            }
            // The backup first commits whatever is staged, then renames the current branch to
            // backbranchname, then stages every file in the folder and commits them onto that
            // renamed branch.
            if(isbackuy){
                response += "<br>making backup branch of existing data with the name'"+backbranchname+"'. Please wait..";
                // setAuthor takes name then email, so the author name is the fixed text "user" and
                // the configured auth user name fills the email field.
                git.commit().setAuthor("user", gitConfig.getGitAuthUsername()).setMessage("initial commit").call();
                git.branchRename().setNewName(backbranchname).call();
                git.add().addFilepattern(".").call();
                git.commit().setMessage("taking backup of file already in MyTests Folder..").call();
                response += "<br>Saved currend folder as Branch " + backbranchname ;
            }
            response += "<br>created,, ";
            // This fetch sets neither credentials nor an SSH callback, unlike the other fetches
            // here; progress goes to response through this monitor.
            git.fetch().setProgressMonitor(this).call();
            response += "<br>fetch,,OK ";
        } catch (IllegalStateException e) {
            Stdout.log(Level.ERROR, "IllegalStateException", e);
        } catch (IOException e) {
            Stdout.log(Level.ERROR, "IO Exception", e);
        } catch (NoHeadException e) {
            Stdout.log(Level.ERROR, "Git NoHeadException", e);
        } catch (NoMessageException e) {
            Stdout.log(Level.ERROR, "Git NoMessageException", e);
        } catch (UnmergedPathsException e) {
            Stdout.log(Level.ERROR, "Git UnmergedPathsException", e);
        } catch (ConcurrentRefUpdateException e) {
            Stdout.log(Level.ERROR, "Git ConcurrentRefUpdateException", e);
        } catch (WrongRepositoryStateException e) {
            Stdout.log(Level.ERROR, "Git WrongRepositoryStateException", e);
        } catch (AbortedByHookException e) {
            Stdout.log(Level.ERROR, "Git AbortedByHookException", e);
        } catch (GitAPIException e) {
            Stdout.log(Level.ERROR, "Git API Exception", e);
        }
    }

    /**
     * verify the folder is git initialized.
     * <p>
     * Then check the remote Url:
     * if remote url is correct, nothing to do here so return true,
     * 
     * if only the connection type of the remote url differs then update it and return true,
     * otherwise reset the remote and return false.
     * if no remote, return false.
     * 
     * @return true if a matching remote is configured
     */
    public boolean verifySettings() {
        // Reopens the repository on every call and compares its remotes with the configured host,
        // rewriting origin when needed.
        try {
            // Closes the earlier Git object so its repository resources are released before a new
            // one is opened on the same folder.
            if (git != null) {
                git.close();
            }
            // Git.init on a folder that already holds a repository opens it and keeps its history;
            // on a plain folder it creates a new repository.
            git = Git.init().setDirectory( new File(WebAdmin.getMyTestsPath()) ).call();
            // Rereads the settings so edits made since getInstance take effect here.
            gitConfig = ApicaGitConfig.readFromFile();
            StoredConfig config = git.getRepository().getConfig();
            initDone = true;
            Set<String> remoteNames = config.getSubsections("remote");

            // No remote section at all means nothing to match, so false is returned and no remote
            // is added.
            if (remoteNames.size() < 1) {
                return false;
            } else {
                // First pass: an exact URL match needs no change.
                for (String remoteName : remoteNames) {
                    String url = config.getString("remote", remoteName, "url");
                    if (url.equals(gitConfig.getGitHost())) {
                        return true;
                    }
                }
                // not found , update...
                for (String remoteName : remoteNames) {
                    String url = config.getString("remote", remoteName, "url");
                    if(connectionTypeChanged(url, gitConfig.getGitHost())){
                        updateRemoteSettings(url, gitConfig.getGitHost());
                        return true;
                    }
                }
                // No remote is related to the configured host, so origin is replaced with it and
                // false tells the caller the repository now points elsewhere.
                resetRemoteSettings(gitConfig.getGitHost());
                return false;
            }

        } catch (IllegalStateException e){
            // no git repo initialized.
            Stdout.log(Level.ERROR, "IllegalStateException", e);
        } catch (IOException e) {
            Stdout.log(Level.ERROR, "IO Exception", e);
        } catch (GitAPIException e) {
            Stdout.log(Level.ERROR, "Git API Exception", e);
        }

        // Reached only after an exception; the failure is logged and reported as no matching
        // remote.
        return false;
    }



    /**
     * Fetch all refs from remote. For Branchlist.
     * And Get all branches  and return to main call
     * 
     * @return list of all local and remotebranches.
     */
    public List<String> getBranchListALL(){
        // New lists replace the cached ones, so the caches hold only this listing's refs.
        localRepoList = new ArrayList<String>();
        remoteRepoList = new ArrayList<String>();

        try {

            // setRemoveDeletedRefs drops remote-tracking refs whose branches were deleted on the
            // server, so the list below does not show them.
            FetchCommand fetchcmd = git.fetch().setRemoveDeletedRefs(true).setProgressMonitor(this);
            // Any connection type other than "https" or "ssh" fetches without credentials or an
            // SSH callback.
            if(   "https".equals(gitConfig.getConnectionType())  ){
                fetchcmd.setCredentialsProvider(new UsernamePasswordCredentialsProvider( gitConfig.getGitAuthUsername(), gitConfig.getGitAuthPassword()));
            } else if(   "ssh".equals(gitConfig.getConnectionType() )  )  {
                fetchcmd.setTransportConfigCallback( transportConfigCallback );
            }
            fetchcmd.call();

        } catch (InvalidRemoteException e) {
            // Fetch failures are only printed; listing still goes on from the refs already stored
            // locally.
            e.printStackTrace();
        } catch (TransportException e) {
            e.printStackTrace();
        } catch (GitAPIException e) {
            e.printStackTrace();
        }

        List<String> branchList= new ArrayList<String>();


        try {
            // ListMode.ALL returns both refs/heads and refs/remotes entries.
            List<Ref> call = git.branchList().setListMode(ListBranchCommand.ListMode.ALL).call();
            for (Ref ref : call) {
                // Sorting is by the substring "remotes" anywhere in the full name:
                // refs/remotes/origin/dev goes to the remote cache, refs/heads/dev to the local
                // one.
                if(ref.getName().contains("remotes")){
                    remoteRepoList.add(ref.getName());
                    branchList.add(ref.getName().trim());

                } else {
                    localRepoList.add(ref.getName());
                    branchList.add(ref.getName().trim());
                }
            }
        } catch (GitAPIException e) {
            Stdout.log(Level.ERROR, "Git API Exception", e);
        }
        // Both kinds come back in one list, in the order JGit listed them.
        return branchList;
    }



    /**
     * commit local changes, if there are any detected.
     *
     * commit msg made from time stamp is used if the message is null or too short
     * 
     * @param commitMsg message to provide proper commit
     */
    public void commitLocalChanges(String commitMsg) {


        // The fallback message uses the hour, minute and second with underscores, for example
        // "commit msg @ 14_05_09... in refs/heads/master".
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH_mm_ss");

        try {

            // Built before the check so a failing branch lookup ends the method through the
            // IOException handler before any commit.
            String commitMessage = "commit msg @ "+sdf.format(cal.getTime())+"... in "+git.getRepository().getFullBranch() ;

            // A null message or one of zero or one characters is replaced by the time-stamped
            // default.
            if(commitMsg!=null&&commitMsg.length()>1)
                commitMessage = commitMsg;

            // Commits only what is already in the index; nothing is staged here, so addFileStage
            // has to run first for edited files.
            git.commit().setMessage(commitMessage).call();
            response += "<br> Commit done '" + commitMessage + "'.";

        } catch (NoWorkTreeException e1) {
            Stdout.log(Level.ERROR, "Git API Exception", e1);
        } catch (IOException e) {
            Stdout.log(Level.ERROR, "IO Exception", e);
        } catch (NoHeadException e) {
            Stdout.log(Level.ERROR, "Git NoHeadException", e);
        } catch (NoMessageException e) {
            Stdout.log(Level.ERROR, "Git NoMessageException", e);
        } catch (UnmergedPathsException e) {
            Stdout.log(Level.ERROR, "Git UnmergedPathsException", e);
        } catch (ConcurrentRefUpdateException e) {
            Stdout.log(Level.ERROR, "Git ConcurrentRefUpdateException", e);
        } catch (WrongRepositoryStateException e) {
            Stdout.log(Level.ERROR, "Git WrongRepositoryStateException", e);
        } catch (AbortedByHookException e) {
            Stdout.log(Level.ERROR, "Git AbortedByHookException", e);
        } catch (GitAPIException e) {
            Stdout.log(Level.ERROR, "Git API Exception", e);
        }
    }



    /**
     * Difference between local and remote
     *
     * @param localBranch branchname for checking.
     */
    public void TrackStatus(String localBranch){
        try {
            // Returns null when the branch has no upstream configured; the counts are then taken
            // as zero.
            BranchTrackingStatus status = BranchTrackingStatus.of( git.getRepository(), localBranch);
            int aheadCount = 0;
            // Looked up for the checked-out branch, which matches localBranch when
            // statusLocalChanges passes the current full branch.
            String remoteBranch = hasRemoteTrackingBranch();

            boolean hasTrack = status!=null;

            // Index 0 holds the ahead count and index 1 the behind count.
            List<Integer> count = new ArrayList<Integer>();
            if(status!=null){
                count.add( status.getAheadCount());
                count.add( status.getBehindCount() );

            } else {
                count.add(0);
                count.add(0);
            }

            // Without an upstream nothing is added to response and the ahead and behind flags stay
            // as they were.
            if(hasTrack){
                // For example, two local commits not yet on the server give "Commits ahead : 2 of
                // master" and set ahead to true.
                if(count.get(0)>0){ //then ahead

                    response += "<br>Commits ahead : "+count.get(0) + " of " + getBranchShortName(remoteBranch);
                    response += "<br>merge and update "+getBranchShortName(remoteBranch) + " aswell";

                    response += "<br>(use \"push\" to publish your local commits )";
                    ahead =  true;
                } else{

                    response += "<br>Commits ahead : "+count.get(0);
                    ahead = false;
                }
                // Commits on the server that are not local set behind, which allowPull accepts
                // either way.
                if(count.get(1)>0){ //then behind

                    response += "<br>Commits behind : "+count.get(1) + " of " + getBranchShortName(remoteBranch);

                    response += "<br>(use \"pull\" to update your local branch)";
                    behind = true;
                } else{
                    response += "<br>Commits behind : "+count.get(1);
                    behind = false;
                }

            }



            
        } catch (IOException e) {
            Stdout.log(Level.ERROR, "IO Exception", e);
        }

    }



    /**
     * get branch short name
     *
     * @param pathName refspec
     * @return  short name
     */
    public String getBranchShortName(String pathName){
        // A name without a slash is returned as given; a null name throws NullPointerException.
        if( !pathName.contains("/"))
            return pathName;
        // Takes the text after the last slash: refs/remotes/origin/dev gives dev and feature/x
        // gives x; a trailing slash, as in dev/, also gives dev because split drops trailing empty
        // strings.
        String[] split = pathName.split("/");
        return split[split.length-1];
    }


    /**
     * push all local changes to the remote
     *
     * @return false if the push failed
     */
    public boolean pushLocalChanges() {
        PushCommand pushcmd=null;
        try {

            // Pushes with the command's defaults; a connection type that is neither "https" nor
            // "ssh" pushes nothing but still runs the tracking step and returns true.
            if(   "https".equals(gitConfig.getConnectionType())  ){
                pushcmd = git.push().setProgressMonitor(this).setCredentialsProvider(new UsernamePasswordCredentialsProvider( gitConfig.getGitAuthUsername(), gitConfig.getGitAuthPassword()));
                pushcmd.call();

            } else if(   "ssh".equals(gitConfig.getConnectionType() )  )  {
                git.push().setProgressMonitor(this).setTransportConfigCallback(transportConfigCallback).call();
            }

            // Checked after the push so a branch pushed for the first time, which now exists as
            // origin/<name>, can be given an upstream below.
            String hasRemoteTrackingBranch  = this.hasRemoteTrackingBranch();

            if(hasRemoteTrackingBranch==null){

                // Rebuilt by force as origin/<name> with SET_UPSTREAM, so later TrackStatus and
                // hasRemoteTrackingBranch calls find the upstream.
                String branchShortName = getBranchShortName(git.getRepository().getFullBranch() ) ;
                CreateBranchCommand branchCreate = git.branchCreate();
                branchCreate.setUpstreamMode((CreateBranchCommand.SetupUpstreamMode.SET_UPSTREAM));
                branchCreate.setName(branchShortName );
                branchCreate.setStartPoint("origin/"+branchShortName);
                branchCreate.setForce(true);
                branchCreate.call();

            }

        } catch (GitAPIException e) {
            // Git failures go into response with their message and make the method return false.
            response += "</br>"+e.getMessage();
            Stdout.log(Level.ERROR, "Git API Exception", e);
            return false;
        } catch (IOException e) {
            Stdout.log(Level.ERROR, "IO Exception", e);
        }
        return true;
    }


    /**
     * Get status of all files, and  compare it with the older versions, if any. 
     * 
     * 
     *
     * @return map of changed files to their state
     */
    public HashMap<File, String> statusLocalChanges() {

        // Runs TrackStatus on the current branch, then maps each path reported by git status to a
        // category name.
        boolean hasChanges = false;
        
        String fulbranch;
        try {
            fulbranch = git.getRepository().getFullBranch();
            // Adds the ahead and behind lines to response before the file states are gathered.
            TrackStatus( fulbranch );
        } catch (IOException e3) {
            Stdout.log(Level.ERROR, "IO Exception", e3);
        }
        
        // A fresh map per call, kept in the field so newCopyOfRemote can test it.
        filesInChangesState = new HashMap<>();
        try {
            // Each category calls git.status() again, so every category runs its own status scan
            // of the tree.
            Set<String> addDt = git.status().call().getAdded();
            for(String filename: addDt){
                // Keys are paths relative to the repository root wrapped in File; a path listed in
                // more than one category keeps the later one, so a file both added and then
                // modified ends as "Modified".
                filesInChangesState.put(new File(filename), "Added");
                hasChanges = true;
            }
            Set<String> filePart = git.status().call().getChanged();
            for(String filename: filePart){
                filesInChangesState.put(new File(filename), "Changed");
                hasChanges = true;
            }
            
            filePart = git.status().call().getConflicting();
            for(String filename: filePart){
                filesInChangesState.put(new File(filename), "Conflicting");
                hasChanges = true;
            }
            //modified
            filePart = git.status().call().getModified();
            for(String filename: filePart){
                filesInChangesState.put(new File(filename), "Modified");
                hasChanges = true;
            }
            //Removed
            filePart = git.status().call().getRemoved();
            for(String filename: filePart){
                filesInChangesState.put(new File(filename), "Removed");
                hasChanges = true;
            }
            //Untracked
            filePart = git.status().call().getUntracked();
            for(String filename: filePart){
                filesInChangesState.put(new File(filename), "Untracked");
                hasChanges = true;
            }
            //Missing
            filePart = git.status().call().getMissing();
            for(String filename: filePart){
                filesInChangesState.put(new File(filename), "Missing");
                hasChanges = true;
            }
        } catch (NoWorkTreeException e) {
            Stdout.log(Level.ERROR, "Git API Exception", e);
        } catch (GitAPIException e) {
            Stdout.log(Level.ERROR, "Git API Exception", e);
        }
        // An empty map means a clean tree; after a failure it holds only the categories read
        // before it.
        return filesInChangesState;
    }



    /**
     * Creates a new branch and switches to it
     *
     * @param newBranch
     */
    public void newLocalBranch(String newBranch){

        // Creates and checks out the branch if no ref of that name exists, otherwise switches to
        // it unless it is already current.
        try {
            // isBranchExist looks at remote refs as well, so a name that exists only as
            // origin/<name> goes to the switching branch below.
            if (!isBranchExist(newBranch)){
                String hasRemoteTrackingBranch  = this.hasRemoteTrackingBranch();
                // When the current branch tracks a remote branch, the new one starts at that
                // remote branch; otherwise no start point is given and it starts from HEAD.
                if ( hasRemoteTrackingBranch != null) {

                    git.branchCreate().setForce(true)
                    .setName(newBranch).setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.SET_UPSTREAM)
                    .setStartPoint("origin/"+getBranchShortName( hasRemoteTrackingBranch )).call();

                }else {

                    git.branchCreate().setForce(true)
                    .setName(newBranch).setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.SET_UPSTREAM).call();
                }
                // Creating a branch does not switch to it, so the checkout follows.
                git.checkout().setName(newBranch).call();
                response += "</br> created. \n Switched to a new branch '" + newBranch +"'.";


            } else {
                // Only the last path segments are compared, so refs/heads/dev and dev count as the
                // same branch.
                String [] resName = git.getRepository().getFullBranch().split("/");
                String [] newName = newBranch.split("/");

                String uresName = resName[resName.length-1];
                String unewName = newName[newName.length-1];

                if(!unewName.equals(uresName)){
                    // The test is a substring match against the list's text, for example
                    // "[refs/heads/master, refs/heads/dev]", so any part of a cached local ref
                    // name matches.
                    if(localRepoList.toString().contains(newBranch)){
                        git.checkout().setForce(true).setName(newBranch).call();    
                    } else {
                        // With no local copy, a local branch is created from origin/<name> with
                        // TRACK upstream, and the lists are then refreshed, which also fetches.
                        git.checkout().setCreateBranch(true).setName(newBranch).setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.TRACK).setStartPoint("origin/"+newBranch).call();    
                        getBranchListALL();
                    }
                    // The "already exists" message is written even though the switch went ahead.
                    response += "</br> fatal: A branch named '" + newBranch +"' already exists. </br> Switched to branch '" + newBranch +"'.";
                }else {
                    response += "</br> fatal: A branch named '" + newBranch +"' already exists. </br> Already on '" + newBranch +"'.";
                }
            }

        } catch (GitAPIException e) {
            Stdout.log(Level.ERROR, "Git API Exception", e);
        } catch (IOException e) {
            Stdout.log(Level.ERROR, "IO Exception", e);
        }

    }



    /**
     * Creates a new local branch from a remote branch
     *
     * @param refspec remote branch to start from
     * @param branch name of the new branch
     * @return yes if created. or no if branch is already available or there are pending changes
     */
    public String newCopyOfRemote(String refspec, String branch) throws RefAlreadyExistsException, RefNotFoundException, InvalidRefNameException, GitAPIException  {

        // Requires statusLocalChanges to have run and found no changed, untracked or missing
        // files; a null map, meaning status was never taken, is refused too.
        if(filesInChangesState!=null&&filesInChangesState.size()<1){ //then do nothing, only when no pending changes.

            // Looks only at the cached local list, so a branch made after the last listing is not
            // seen.
            if ( isBranchExistLocal( branch ) ) {
                response += "</br>'"+branch+"' already exists. \n Choose a new Name.";
                return "no";
            }
            else {

                // Only the last segment is kept: refs/remotes/origin/dev becomes dev and the start
                // point origin/dev.
                String branchShortName = getBranchShortName(refspec);

                // Creates the branch, sets its upstream and checks it out in one command.
                git.checkout().setCreateBranch(true).setName(branch)
                .setForce(true)
                .setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.SET_UPSTREAM)
                .setStartPoint("origin/"+branchShortName)
                .call();

                response += "</br>'"+branch+"' created.";
                return "yes";
            }
        }
        // Reached when there are pending changes or status was never taken.
        response += "</br> Checkout conflict with files might happen, due to unstaged files.</br> Please save them or remove them..";
        return "no";
    }

    /**
     * Check Branch exists locally
     *
     * @return true if a local branch with that short name exists
     */
    private boolean isBranchExistLocal( String newBranch ){
        // Compares the last path segment of each cached local ref, so refs/heads/dev matches dev.
        for (String branch: localRepoList){
            String [] resName = branch.split("/");
            String unewName = resName[resName.length-1];
            if (unewName.equals(newBranch)){
                return true;
            }
        }
        return false;
    }


    /**
     *Check Branch exists
     */
    private boolean isBranchExist( String newBranch ){
        List<Ref> call;
        try {
            // Reads refs fresh from the repository rather than the cache, including
            // remote-tracking refs.
            call = git.branchList().setListMode(ListBranchCommand.ListMode.ALL).call();

            for (Ref ref : call) {
                String branchName = ref.getName();
                // dev matches refs/heads/dev and refs/remotes/origin/dev; a failure to list is
                // logged and counts as not found.
                if(branchName.equals(newBranch) || branchName.endsWith("/" + newBranch)){
                    return true;
                }
            }

        } catch (GitAPIException e) {
            Stdout.log(Level.ERROR, "Git API Exception", e);
        }
        return false;
    }



    /**
     * Get current Branch..
     * 
     * @return  String, returning current branch
     */
    public String getCurrentBranch(){
        try {
            // Gives the full ref, such as refs/heads/master, or the commit id when HEAD is
            // detached; null after an IOException.
            return  git.getRepository().getFullBranch();
        } catch (IOException e) {
            Stdout.log(Level.ERROR, "Git API Exception", e);
        }
        return null;
    }


    /**
     * get Response
     */
    public static String getResponse(){
        // The red font block is always appended, empty when no task is in progress.
        return response+"<font color=\"red\">"+responsePers+"</font>";
    }


    /**
     * set Response
     */
    public static void setResponse(String responses){
        // Replaces the whole log; callers use it to start a fresh response before an operation.
        response = responses;
    }

    /**
     * strWritten and count are not read anywhere in this class.
     */
    String strWritten = "";
    int count = 0;

    /**
     * Title of the current task, stored by beginTask.
     */
    private String msg;

    /**
     * Work units reported since beginTask, summed by update.
     */
    private int lastWorked;

    /**
     * Total units announced by beginTask; zero or less means the size is unknown and no percentage
     * is shown.
     */
    private int totalWork;

    /**
     * Lets one 100% mark per task go into response; beginTask sets it and update clears it.
     */
    boolean writepcnt = false;

    @Override
    public void update(int workCurr) {

        // Example: with totalWork 200, updates of 50 and 50 give 50%, and reaching 200 gives 100%,
        // which is appended to response once while every other value only replaces responsePers.
        lastWorked += workCurr;
        if (totalWork > 0) {
            final int pcnt = lastWorked * 100 / totalWork;
            // After the flag is cleared, later 100% updates only go to responsePers.
            if (pcnt == 100 && writepcnt) {
                response =  response +"     "+ String.valueOf(pcnt)+"%" ;
                writepcnt = false;
            } else {
                responsePers=     String.valueOf(pcnt)+"%";
            }
        }

    }

    @Override
    public void beginTask(String main, int totalWorknew) {
        // Appends the task title and, when known, its size, for example "Receiving objects 1234",
        // and restarts the counters for this task.
        writepcnt = true;
        response =  response + "<br> ";
        response =   response+main;
        if (totalWorknew > 0)
            response =   response +" " + totalWorknew;

        msg = main;
        lastWorked = 0;
        totalWork = totalWorknew;
    }

    /**
     * Nothing is done at the start of an operation; each task is handled in beginTask.
     */
    @Override
    public void start(int arg0) {
    }

    /**
     * Always false, so Git operations run by this monitor cannot be stopped through it.
     */
    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * Clears the percentage so a finished task does not keep showing in getResponse.
     */
    @Override
    public void endTask() {
        responsePers="" ;
    }

    /**
     * List branches without fetching
     * 
     * @return list of local branches
     */
    public List<String> getBranchListLocal(){

        // Same sorting as getBranchListALL but with no fetch, so it only shows refs already stored
        // locally.
        localRepoList = new ArrayList<String>();
        remoteRepoList = new ArrayList<String>();
        List<String> branchList= new ArrayList<String>();
        List<Ref> call;


        try {
            call = git.branchList().setListMode(ListBranchCommand.ListMode.ALL).call();

            for (Ref ref : call) {
                if(ref.getName().contains("remotes")){
                    remoteRepoList.add(ref.getName());
                    branchList.add(ref.getName().trim());

                } else {
                    localRepoList.add(ref.getName());
                    branchList.add(ref.getName().trim());
                }
            }
        } catch (GitAPIException e) {
            Stdout.log(Level.ERROR, "Git API Exception", e);
        }
        // Returns the cache list object itself; the next listing puts a new list in the field and
        // leaves this one as it is.
        return localRepoList;
    }


    /**
     * list branches from remote
     * @return list of remote branches
     */
    public List<String> getBranchListRemote(){

        // Fetches and then rebuilds both caches, returning only the remote-tracking names.
        localRepoList = new ArrayList<String>();
        remoteRepoList = new ArrayList<String>();


        FetchCommand fe = null;

        try {

            // Unlike getBranchListALL this fetch does not remove deleted refs, so branches removed
            // on the server stay listed; other connection types skip the fetch.
            if(   "https".equals(gitConfig.getConnectionType())  ){
                fe = git.fetch().setProgressMonitor(this).setCredentialsProvider(new UsernamePasswordCredentialsProvider( gitConfig.getGitAuthUsername(), gitConfig.getGitAuthPassword()));
                fe.call();
            } else if(   "ssh".equals(gitConfig.getConnectionType() )  )  {
                fe = git.fetch().setTransportConfigCallback( transportConfigCallback ).setProgressMonitor(this);
                fe.call();
            }

        } catch (InvalidRemoteException e) {
            // Fetch failures are only printed and the list is built from the refs already stored.
            e.printStackTrace();
        } catch (TransportException e) {
            e.printStackTrace();
        } catch (GitAPIException e) {
            e.printStackTrace();
        }
        List<String> branchList= new ArrayList<String>();
        List<Ref> call;
        try {
            call = git.branchList().setListMode(ListBranchCommand.ListMode.ALL).call();

            for (Ref ref : call) {
                if(ref.getName().contains("remotes")){
                    remoteRepoList.add(ref.getName());
                    branchList.add(ref.getName().trim());

                } else {
                    localRepoList.add(ref.getName());
                    branchList.add(ref.getName().trim());
                }
            }
        } catch (GitAPIException e) {
            Stdout.log(Level.ERROR, "Git API Exception", e);
        }
        // Returns full names such as refs/remotes/origin/dev.
        return remoteRepoList;
    }


    /**
     * Switch to the given branch
     *
     * @param branch
     */
    public void switchLocalChanges(String branch) {
        try { // switch to new branch
            // The name is passed to checkout as given, so a short name such as dev or a full ref
            // both work.
            git.checkout().setForce(true).setName(branch).call(); 
            response += "</br>Switched to branch '"+branch+"'.";
        } catch (GitAPIException e) {
            // On failure the current branch stays checked out and the JGit message follows the
            // hint; mergeBranch relies on that to detect a failed switch.
            response += " <br>Unable to Switch.(Please commit your changes before Switching.) <br>"+e.getMessage();
            Stdout.log(Level.ERROR, "Git API Exception", e);
        }
    }

    /***
     * Deletes Selected Branch
     * Check if no other branch is found then do not delete that branch.
     * 
     * 
     * @param branchName,  name of branch to delete
     * @return string , 'yes' or 'no'
     */
    public String deleteLocalBranch(String branchName) {

        // Deletes a local branch after checking out another one, returning "yes" or "no".
        String del = "no";
        try {
            // The name must match a cached entry exactly, which holds full names such as
            // refs/heads/dev, and the cache comes from the last listing.
            if(localRepoList.contains(branchName)){

                // With one local branch there is nowhere to move, so nothing is deleted.
                if (localRepoList.size()<2){
                    response +="</br>No other Branch to move Before deleting   '" + branchName+"'."; 
                    return del;
                }

                //move to some other branch before deleting
                if ( localRepoList.get(0).equals(branchName) ){
                    //switch to second branch in log
                    git.checkout().setForce(true).setName(localRepoList.get(1)).call(); 
                } else {

                    //switch to zeroth element as default branch , master
                    git.checkout().setForce(true).setName(localRepoList.get(0)).call();
                }

                // setForce deletes the branch even if its commits are not merged elsewhere.
                git.branchDelete().setForce(true).setBranchNames(branchName).call();
                del = "yes"; 

            } 
        } catch (GitAPIException e) {
            // After a failure del stays "no", though an earlier checkout may already have moved
            // HEAD.
            Stdout.log(Level.ERROR, "Git API Exception", e);
        }
        return del;
    }

    public boolean isInitDone() {
        return initDone;
    }
    public void setInitDone(boolean initDone) {
        this.initDone = initDone;
    }

    /**
     *reset origin if no previous repo url
     * 
     * 
     * @param gitUrl latest git host URL
     */
    private void resetRemoteSettings(String gitUrl) {
        // Called by verifySettings when no remote relates to the configured host.
        StoredConfig config;
        try {
            config = git.getRepository().getConfig();
            // Removing the whole section drops any stale keys of the old origin before the new URL
            // and fetch refspec are written.
            config.unsetSection("remote", "origin");
            config.setString("remote", "origin", "url",gitUrl);
            config.setString("remote", "origin", "fetch", "+refs/heads/*:refs/remotes/origin/*");
            // This text goes into response with no br tag before it, unlike most other messages.
            response += "git remote host updated : "+ gitUrl;
            config.save();
        } catch (IOException e) {
            Stdout.log(Level.ERROR, "IO Exception", e);
        }
    }

    /**
     * Update Remote settings in case of update of data , after  initialized
     * 
     * @param currentUrl current url
     * @param gitUrl new url
     */
    private void updateRemoteSettings(String currentUrl, String gitUrl) {
        // Called when a remote points at the same host path under a different scheme.
        StoredConfig config;
        try {
            config = git.getRepository().getConfig();
            // Does the same steps as resetRemoteSettings, writing gitUrl as the origin URL.
            config.unsetSection("remote", "origin");
            config.setString("remote", "origin", "url",gitUrl);
            config.setString("remote", "origin", "fetch", "+refs/heads/*:refs/remotes/origin/*");
            response += "git remote host updated : "+ gitUrl;
            config.save();
        } catch (IOException e) {
            Stdout.log(Level.ERROR, "IO Exception", e);
        }
    }

    /**
     * check if both URLs point to the same host path, ignoring the connection type
     * 
     * @param url1
     * @param url2
     * @return true or false based on check
     */
    private boolean connectionTypeChanged(String url1, String url2) {
        if (url1.contains("@"))
            url1 =url1.substring( url1.indexOf('@') +1);
        else if (url1.contains("//"))
            url1 =url1.substring( url1.indexOf("//") +2 );

        if (url2.contains("@"))
            url2 =url2.substring( url2.indexOf('@') +1);
        else if (url2.contains("//"))
            url2 =url2.substring( url2.indexOf("//") +2 );

        // True means the two URLs name the same host path, which verifySettings reads as the same
        // remote reached another way.
        if (url2.equals(url1)) {
            return true;
        }

        return false;
    }



    /**method to merge from another brach
     *
     * @param target, name of the branch to merge into
     * @param source,   name of source branch
     * @param id,     merge commit message; a default message is used if null
     */
    public void mergeBranch(String target, String source, String id) {

        try {

            // Checks out target, updates it from the server when a remote copy exists, then merges
            // source into it.
            String branchShortName = getBranchShortName(target);
            switchLocalChanges(branchShortName);
            // If the switch failed HEAD is still on another branch, so the method stops here to
            // avoid merging into the wrong branch.
            if (!branchShortName.equals(getBranchShortName(git.getRepository().getFullBranch()))) {
                return;
            }

            // Looks at the cached remote list, so a listing should be done first for the pull to
            // be tried.
            if( remoteContains(  branchShortName)  ){
                pullFromServer(); 
                response += "</br>Update from remote..'" + target +"'.";
            } else {
                response += "</br>pull failed .. no remote ref.";
            }
            
            MergeCommand mergecmd = git.merge();
            // source is looked up as a ref name, such as refs/heads/dev or a short branch name.
            mergecmd.include(git.getRepository().getRef(source));

            // id is used as the merge commit message when given.
            if (id!=null){
                mergecmd.setMessage(id);    
            }else {
                mergecmd.setMessage("merging of "+source+" into "+target);

            }

            MergeResult call = mergecmd.call();
            // CONFLICTING leaves conflict markers in the working tree, and the listed paths have
            // to be edited and committed.
            if (call.getMergeStatus().equals(MergeResult.MergeStatus.CONFLICTING)){
                response += "</br>CONFLICTING '" + call.getConflicts().toString();
                response += "</br>Edit.. Commit/Push final Version.'" ;
            }
            else if (call.getMergeStatus().equals(MergeResult.MergeStatus.MERGED)){
                response += "</br>MERGED '" + call.getMergeStatus();
            }
            else {
                // Other statuses, such as already up to date or fast-forward, are reported by
                // name.
                response += "</br>DONE '" + call.getMergeStatus();
            }
        } catch (GitAPIException e) {
            Stdout.log(Level.ERROR, "Git API Exception", e);
        } catch (IOException e) {
            Stdout.log(Level.ERROR, "IO Exception", e);
        }

    }

    /**
     * Checks if there is remote branch or not for provided branch name
     * @param branchName
     * @return true if a remote branch with that short name exists
     */
    private boolean remoteContains(String branchName) {

        // Compares the last segment of each cached remote ref, so dev matches
        // refs/remotes/origin/dev.
        for (String branch: remoteRepoList){
            String [] resName = branch.split("/");
            if( resName[resName.length-1].equals(branchName) )
                return true;
        }
        return false;

    }

    
    /**
     * check for any conflicts, before pull request.
     *
     */
    public void pullFromServer() {
        try {
             // Pulls only when the index has no conflicts; otherwise it asks for them to be
             // resolved and returns.
             Set<String> conflicting = git.status().call().getConflicting();
             if(conflicting.size()>0){
                 response += "<br>fix conflicts and then commit the result.";
            	 return;
             }
            
            // A pull fetches and merges the current branch's upstream; connection types other than
            // "https" and "ssh" pull nothing.
            if(   "https".equals(gitConfig.getConnectionType())  ){
                git.pull().setProgressMonitor(this).setCredentialsProvider(new UsernamePasswordCredentialsProvider( gitConfig.getGitAuthUsername(), gitConfig.getGitAuthPassword())).call();
            } else if(   "ssh".equals(gitConfig.getConnectionType()) )  {
                git.pull().setTransportConfigCallback(transportConfigCallback).setProgressMonitor(this).call();        	
            }
        } catch (GitAPIException e) {
            // The raw JGit message is appended with no br tag before it.
            response = response +e.getMessage();
            Stdout.log(Level.ERROR, "Git API Exception", e);
        } 
    }


    public boolean isAhead() {
        return ahead;
    }


    public void setAhead(boolean ahead) {
        this.ahead = ahead;
    }


    public boolean isBehind() {
        return behind;
    }


    public void setBehind(boolean behind) {
        this.behind = behind;
    }


    /**
     * allow user to Push 
     *
     * Push is currently always allowed.
     *
     * @param branchName , local branch to check for remote.
     */
    public boolean allowPush( String branchName){

        // Each path returns true; the remote lookup uses the last segment of branchName, so
        // refs/heads/dev checks for dev.
        if( ahead ){
            return true;
            
        } else {
            String [] brSplit = branchName.split("/");
            boolean notFound  = !remoteContains(   brSplit[brSplit.length-1] ); //new remote then allow
            if (notFound)
                return true;
        }

        return true;
    }

    /**
     * allow user to Pull
     *
     *if no remote then do not allow pull, else allow
     *
     * @param branchName , local branch to check for remote.
     */
    public boolean allowPull( String branchName){

        // Pull is refused only when no cached remote ref ends in the same last segment;
        // refs/heads/dev needs an entry such as refs/remotes/origin/dev.
        String [] brSplit = branchName.split("/");
        boolean notFound  = !remoteContains(   brSplit[brSplit.length-1] );
        if( notFound ){
            return false;

        } else {
            // Being behind does not change the answer; a branch that has a remote copy is allowed
            // to pull either way.
            if(behind){  //anyway pull will behave as simple merge of versions,  in any case it will get behind...
                return true;
            }
        }
        return true;
    }


    /**
     * Gets the remote tracking branch of the current branch
     * @return name of the remote tracking branch, or null if there is none
     */
    public String hasRemoteTrackingBranch( ) {

        try {
            // Null tracking status means the current branch has no upstream in its config.
            final BranchTrackingStatus status = BranchTrackingStatus.of(git.getRepository(), git.getRepository().getFullBranch() );

            if(status==null)
                return null;

            // Gives the full remote-tracking name, such as refs/remotes/origin/dev.
            return status.getRemoteTrackingBranch();
        } catch (IOException e) {
            Stdout.log(Level.ERROR, "IO Exception", e);
        }

        return null;
    }


    /**
     * Fetches with the configured credentials or SSH callback, refusing while the index has
     * conflicts; errors are appended to response and logged.
     */
    public void fetchFromServer() {

        FetchCommand fe;
        try {
             Set<String> conflicting = git.status().call().getConflicting();
             if(conflicting.size()>0){
                 response += "<br>fix conflicts and then commit the result.";
            	 return;
             }
        	
            // No deleted refs are removed here, and types other than "https" or "ssh" fetch
            // nothing.
            if(   "https".equals(gitConfig.getConnectionType())  ){
                fe = git.fetch().setProgressMonitor(this).setCredentialsProvider(new UsernamePasswordCredentialsProvider( gitConfig.getGitAuthUsername(), gitConfig.getGitAuthPassword()));
                fe.call();
            } else if(   "ssh".equals(gitConfig.getConnectionType() )  )  {
                fe = git.fetch().setProgressMonitor(this).setTransportConfigCallback(transportConfigCallback);
                fe.call();
            }
        } catch (GitAPIException e) {
            response = response +e.getMessage();
            Stdout.log(Level.ERROR, "Git API Exception", e);
        } 
    }




    /**
     * Generate graph of the current branch and return with HTML code
     * @return HTML page drawing the commit graph
     */
    public String generateGraph(){

        // Reads every commit reachable from HEAD into CommitDetails and hands them to the page
        // builder.
        ArrayList<CommitDetails> commitList = new ArrayList<CommitDetails>();

        try {
            // Opens the repository if verifySettings has not, so the graph can be drawn first.
            if(git==null){
                try {
                    git = Git.init().setDirectory( new File(WebAdmin.getMyTestsPath()) ).call();
                } catch (IllegalStateException e) {
                    Stdout.log(Level.ERROR, "Git API Exception", e);
                } catch (GitAPIException e) {
                    Stdout.log(Level.ERROR, "Git API Exception", e);
                }
            }
            // A repository with no commits yet has no HEAD, and the fixed text "dd" is returned
            // instead of a page.
            ObjectId head = git.getRepository().resolve(Constants.HEAD);
            if (head == null) {
                return "dd";
            }
            final RevWalk rw = new RevWalk(git.getRepository());
            // Starting from HEAD, the walk visits every ancestor, through both sides of merges.
            rw.markStart(rw.parseCommit( head ));

            Iterator<RevCommit> it = rw.iterator();
            ArrayList<RevCommit> allCOmmits = new ArrayList<RevCommit>();

            while(it.hasNext()){
                RevCommit current = it.next();
                allCOmmits.add(current);
            }

            for (int i=0; i<allCOmmits.size(); i++){
                CommitDetails commitDetails = new CommitDetails();

                RevCommit revCommit = allCOmmits.get(i);


                // The author time is kept as milliseconds since the epoch in text form and goes
                // into the page as a number.
                commitDetails.setTime( String.valueOf(revCommit.getAuthorIdent().getWhen().getTime() ));
                commitDetails.setAuthorName( revCommit.getAuthorIdent().getName() );
                commitDetails.setAuthorEmail( revCommit.getAuthorIdent().getEmailAddress() );
                // Ids are cut to 8 hex digits; the parent ids below use the same length so the
                // page can join them.
                commitDetails.setId( revCommit.abbreviate(8).name()  );
                commitDetails.setMsg( revCommit.getShortMessage() );



                // Only the first two parents are kept, so a merge with three parents is drawn with
                // two; a single parent gets an empty second slot.
                if( revCommit.getParentCount()>0 ){
                    commitDetails.hasParent = true;
                    commitDetails.setParentCount( revCommit.getParentCount() );    
                    if (revCommit.getParentCount()>1){
                        RevCommit[] parents = revCommit.getParents();
                        String p1 = parents[0].abbreviate(8).name() ;;  
                        String p2 = parents[1].abbreviate(8).name() ;   
                        commitDetails.setParentid(  new String[] {p1,p2} );
                    } else {
                        String p1 = revCommit.getParents()[0].abbreviate(8).name()   ;
                        commitDetails.setParentid(  new String[] {p1,""} );

                    }
                } else {
                    commitDetails.hasParent = false;
                }
                commitList.add(commitDetails);

            }

            // The heading and branch entry use the full ref, such as refs/heads/master.
            return generateGraph(commitList, git.getRepository().getFullBranch() );

        } catch (RevisionSyntaxException e) {
            Stdout.log(Level.ERROR, "Git API Exception", e);

        } catch (IOException e) {
            Stdout.log(Level.ERROR, "IOException", e);
        }

        // Also reached after a failure while reading history.
        return "dd";
    }   




    /**
     * Helper method for generating graph of Commit list
     * @param list
     * @param branch
     * @return HTML page drawing the commit graph
     */
    private String generateGraph( ArrayList<CommitDetails> list, String branch) {

        // Builds a standalone page whose inline script passes one branch and the commit list to
        // GitFlowVisualize; the list must be non-empty because its first entry is the branch's
        // latest changeset.
        StringBuilder sb = new StringBuilder();
        sb.append("	<!DOCTYPE html>");
        sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
        sb.append("<head>");
        sb.append("\n");
        // Scripts are loaded from the web admin's htdocs path, so the page works only when served
        // by that web admin.
        sb.append("    <script src=\"/syteto/webadmininterface/htdocs/jquery.min.js\"></script>");
        sb.append("\n");
        sb.append("    <script src=\"/syteto/webadmininterface/htdocs/d3.min.js\"></script>");
        sb.append("\n");
        sb.append("	    <script src=\"/syteto/webadmininterface/htdocs/moment.min.js\"></script>");
        sb.append("\n");

        sb.append("	<script src=\"/syteto/webadmininterface/htdocs/gitflow-visualize.js\"></script>");

        sb.append("\n");
        sb.append("	    <script>");
        sb.append("\n");
        sb.append("	        $(function () {");
        sb.append("\n");
        sb.append("	            var element = document.getElementById('drawhere');");
        sb.append("\n");
        sb.append("	            var dataCallback = function (done) { ");
        sb.append("\n");
        sb.append("	                window.setTimeout(function () { ");
        sb.append("\n");
        sb.append("	                    done(");
        sb.append("\n");
        sb.append("	                    {");
        sb.append("\n");
        sb.append("branches: { values: [");
        // The first walked commit is given as the branch head.
        sb.append("   { \"id\":\"" +escapeJs(branch) +"\" , \"displayId\": \"" +escapeJs(branch)+ "\", \"latestChangeset\": \""+list.get(0).getId()+"\"} ");
        sb.append(" 		 ]},");
        sb.append("\n");
        sb.append("tags: { values: []},");
        sb.append("\n");
        sb.append("commits:[{values: [");


        List<Integer> prevModulo = new ArrayList<Integer>();


        prevModulo.add(1);

        // Each commit becomes one object; ids and timestamps are hex digits and numbers and go in
        // as they are, while free text is escaped.
        for(int i=0; i< list.size(); i++){

            //config details
            sb.append("   { \"id\": \"" +list.get(i).getId()+ "\",");
            sb.append(" \"displayId\": \"\",");
            sb.append(" \"author\" : { \"emailAddress\": \"" +escapeJs(list.get(i).getAuthorEmail())+ "\", \"displayName\": \"" +escapeJs(list.get(i).getAuthorName())+"\"},");
            sb.append(" \"authorTimestamp\": " +list.get(i).getTime()+",");
            sb.append(" \"message\": \"" +escapeJs(list.get(i).getMsg())+"\"");

            sb.append(", \"parents\": [ ");

            //if parent available /////
            if( list.get(i).getParentCount()>0 ){


                if (list.get(i).getParentCount()>1){
                    sb.append("{ \"id\": \"" +list.get(i).getParentid()[0]+ "\", \"displayId\": \"" + list.get(i).getParentid()[0] + "\" },");
                    sb.append("{ \"id\": \"" +list.get(i).getParentid()[1]+ "\", \"displayId\": \"" + list.get(i).getParentid()[1] + "\" }");
                } else {
                    sb.append("{ \"id\": \"" +list.get(i).getParentid()[0]+ "\", \"displayId\": \"" + list.get(i).getParentid()[0] + "\" }");

                }

            }

            sb.append(" ]} ");

            // A comma follows every entry, the last one included, and JavaScript array literals
            // accept that.
            if( i!=list.size()-1  )
                sb.append("\n");

            sb.append(",");
        }

        sb.append("	   ]} ]}); ");
        sb.append("\n");

        // The data is handed to the drawing code after a 100 ms delay.
        sb.append("}, 100); ");
        sb.append("};");
        sb.append("\n");
        // Answers every request for more history with null, so only the commits given above are
        // drawn.
        sb.append("var moreDataCallback = function (from, done) {");
        sb.append("\n");
        sb.append("done(from, null);");
        sb.append("}");
        sb.append("\n");
        sb.append("var options = {");
        sb.append("\n");
        sb.append("dataCallback: dataCallback,");
        sb.append("\n");
        sb.append("moreDataCallback: moreDataCallback");
        sb.append("\n");
        sb.append("};");
        sb.append("\n");
        sb.append("GitFlowVisualize.draw(element, options);");

        sb.append("});");
        sb.append("</script>");
        sb.append("<title></title>");
        sb.append("</head>");
        sb.append("<body>");

        // The branch is escaped for HTML here, while the script uses the JavaScript escape.
        sb.append("<h1 style=\'text-align: center;\'>"+escapeHtml(branch)+"</h1>");
        sb.append("    <div id=\"drawhere\"></div>");

        sb.append("</body>");
        sb.append("</html>");


        return sb.toString();
    }

    /**
     * Escapes a value for use inside a quoted JavaScript string in an inline script
     */
    private static String escapeJs(String value) {
        // A null value becomes the text "null"; each character is checked on its own.
        String text = String.valueOf(value);
        StringBuilder escaped = new StringBuilder(text.length());
        // Example: a"b becomes a\"b, and </script> becomes \x3c/script\x3e, so text in a quoted
        // string cannot end the string or the inline script block; characters such as tab pass
        // unchanged.
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\': escaped.append("\\\\"); break;
                case '"': escaped.append("\\\""); break;
                case '\'': escaped.append("\\'"); break;
                case '\n': escaped.append("\\n"); break;
                case '\r': escaped.append("\\r"); break;
                case '<': escaped.append("\\x3c"); break;
                case '>': escaped.append("\\x3e"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Escapes a value for use as HTML text
     */
    private static String escapeHtml(String value) {
        // Ampersand is replaced first so the entities added afterwards are not escaped again;
        // "<b>&" becomes "&lt;b&gt;&amp;".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Commit Details List, for graph
     * 
     *
     */
    class CommitDetails {
        /**
         * Holds one commit for the graph; every value is text, with the time as milliseconds in
         * string form.
         */
        String id, time, msg, type,authorName,authorEmail;

        /**
         * Written directly by generateGraph rather than through setHasParent.
         */
        boolean hasParent;

        public int getParentCount() {
            return parentCount;
        }

        public void setParentCount(int parentCount) {
            this.parentCount = parentCount;
        }

        /**
         * The graph builder reads this count to decide how many parent entries to write.
         */
        int parentCount;
        /**
         * Starts as two empty ids so the array always has two slots.
         */
        String[] parentid = new String[]{"",""};

        public String[] getParentid() {
            return parentid;
        }

        public void setParentid(String[] strings) {
            this.parentid = strings;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public String getAuthorEmail() {
            return authorEmail;
        }

        public void setAuthorEmail(String authorEmail) {
            this.authorEmail = authorEmail;
        }

        public boolean hasParent() {
            return hasParent;
        }

        public void setHasParent(boolean hasParent) {
            this.hasParent = hasParent;
        }


        @Override
        public String toString() {
            // Gives id, time, author name, email, type and message joined by colons, with "null"
            // for unset fields.
            StringBuilder sb = new StringBuilder();
            sb.append(id+":");
            sb.append(time+":");
            sb.append(authorName+":");
            sb.append(authorEmail+":");
            sb.append(type+":");
            sb.append(msg);

            return sb.toString();
        }

    }

    

    /**
     * Add files to Stage
     * @param paths
     */
    public void addFileStage(String[] paths) {

        // Each path is relative to the MyTests folder; a failing path is logged and the rest are
        // still tried.
        for (String path: paths){
                    
            try {
                File filenw = new File(WebAdmin.getMyTestsPath()+File.separator+path);
                // An existing file is staged normally, which also picks up new files.
                if( filenw.exists() && !filenw.isDirectory()){
                git.add().addFilepattern(path).call();
                }else{
                // For a missing path or a directory, setUpdate stages changes and deletions of
                // files already tracked but adds no new ones, so a deleted file is recorded as
                // removed.
                git.add().addFilepattern(path).setUpdate(true).call();
                }
            } catch (Exception e) {
                Stdout.log(Level.ERROR, "Git API Exception", e);
            }
        }
        
        
        
    }

    /**
     * Check if any Staged are available
     */
    public boolean hasStagedFiles() {
        // Counts conflicts, additions, staged changes and staged removals as staged; unstaged
        // edits and untracked files do not count.
        try {
            
            // Returns at the first non-empty category, each checked by its own status call.
            Set<String> conflicting = git.status().call().getConflicting();
            if(conflicting.size()>0)
                return true;
            Set<String> adds = git.status().call().getAdded();
            if(adds.size()>0)
                return true;
            Set<String> changed = git.status().call().getChanged();
            if(changed.size()>0)
                return true;
            Set<String> removed = git.status().call().getRemoved();
            if(removed.size()>0){
                return true;
            }
            return false;
            
        } catch (NoWorkTreeException e) {
            Stdout.log(Level.ERROR, "Git NoWorkTree Exception", e);
        } catch (GitAPIException e) {
            Stdout.log(Level.ERROR, "Git API Exception", e);
        }
        // Reached only after a failure, which is reported as nothing staged.
        return false;
        
    }

    /**
     * Used by transportConfigCallback for SSH; configure leaves each session unchanged, while
     * createDefaultJSch loads known hosts and the configured key.
     */
    final SshSessionFactory sshSessionFactory = new JschConfigSessionFactory(){

        @Override
        protected void configure(OpenSshConfig.Host host, Session session) {
        }

        @Override  
        protected JSch createDefaultJSch(FS fs) throws JSchException {
            // A new JSch is built each time JGit asks, using gitConfig as it is at that moment.
            JSch defaultJSch = new JSch();
            File home = fs.userHome();
            if (home != null) {
                // Host keys are read from .ssh/known_hosts in the user's home folder when that
                // file exists.
                File knownHosts = new File(new File(home, ".ssh"), "known_hosts");
                if (knownHosts.isFile()) {
                    defaultJSch.setKnownHosts(knownHosts.getAbsolutePath());
                }
            }
            // The key at the configured path is added with its passphrase when the settings say it
            // has one.
            if(gitConfig.isSshFileHasPassPhrase()){
                defaultJSch.addIdentity( gitConfig.getSshFilePath() , gitConfig.getSshFilePassPhrase() );
            }else {
                defaultJSch.addIdentity( gitConfig.getSshFilePath() );
            }

            return defaultJSch;
        }};

        /**
         * Passed only to ssh commands; the cast to SshTransport means any other transport would
         * throw ClassCastException.
         */
        final TransportConfigCallback transportConfigCallback = new TransportConfigCallback() {  
            @Override  
            public void configure( Transport transport ) {  
                SshTransport sshTransport = ( SshTransport )transport;  
                sshTransport.setSshSessionFactory( sshSessionFactory );  
            }  
        };



        /**
         * Reset the singleton object of ApicaGitNetCmd to force it to generate a new object, so the old configuration is not reused
         * 
         */
        public static void resetInstance() {
            // Only drops the reference; the next getInstance call rereads the settings, while the
            // proxy hooks set before stay in place unless a new proxy setup replaces them.
            if(instance!=null){
                instance=null;
            }


        }



}
