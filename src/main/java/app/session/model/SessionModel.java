/*
 * Holds the lists that SessionEventBinder fills: queues, all sessions, joined sessions, jump
 * groups, the jump search filter, public sites and session-key TTL options. Each list is created
 * once and every getter returns that same instance, so all callers share and change one set of
 * lists.
 */
package app.session.model;

public class SessionModel {

    private QueueList queues = new QueueList();

    private SessionList sessions = new SessionList();
    private SessionList joinedSessions = new SessionList();

    private JumpList groups = new JumpList();
    /**
     * Receives jump groups once groups holds any entry other than the one with the empty ID.
     */
    private JumpList defaultGroup = new JumpList();
    private ListFilter jumpSearch = new ListFilter();

    private ComputerList publicSites = new ComputerList();

    private TimeOptions ttls = new TimeOptions();

    public JumpList getGroups() {
        return groups;
    }

    /**
     * Returns joinedSessions, the list that joined sessions are added to. getSessions() returns
     * sessions, which holds every added session.
     */
    public SessionList getSessionList() {
        return joinedSessions;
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

    public QueueList getQueues() {
        return queues;
    }

    public SessionList getSessions() {
        return sessions;
    }
}
