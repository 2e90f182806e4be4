package app.session.model;

public class SessionModel {

    private QueueList sessionStore = new QueueList();

    private SessionList sessionList = new SessionList();
    private SessionList conferences = new SessionList();

    private JumpList groups = new JumpList();
    private JumpList defaultGroup = new JumpList();
    private ListFilter jumpSearch = new ListFilter();

    private ComputerList publicSites = new ComputerList();

    private TimeOptions ttls = new TimeOptions();

    public JumpList getGroups() {
        return groups;
    }

    /**
     * Returns conferences, the list that joined sessions are added to. getSessions() returns
     * sessionList, which holds every added session.
     */
    public SessionList getSessionList() {
        return conferences;
    }

    public ListFilter getJumpSearch() {
        return jumpSearch;
    }

    public JumpList getDefaultGroup() {
        return defaultGroup;
    }

    public ComputerList getPublicSites() {
        return publicSites;
    }

    public TimeOptions getTtls() {
        return ttls;
    }

    public QueueList getSessionStore() {
        return sessionStore;
    }

    public SessionList getSessions() {
        return sessionList;
    }
}
