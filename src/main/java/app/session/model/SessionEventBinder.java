/*
 * Applies server events from the backend's AccountRequests, subscription requests and chat
 * requests to a SessionModel, with every handler registered against one Lifecycle. Sessions live
 * in two lists: every added session, and those joined. Joining connects a known session and adds
 * it to the joined list, and leaving reverses that. Member, note and system-info events are routed
 * to a session by its ID. findConference also falls back to queues, so chat and member events can
 * target a queue as well. A login with an empty dstPath triggers the requests whose replies arrive
 * through publicSites and sessionKeyTtls.
 */
package app.session.model;

import app.thin.message.JumpStatField;
import app.thin.message.QueueFlag;
import app.thin.message.QueueType;
import app.client.rpc.AccountRequests;
import app.conference.Conference;
import app.conference.chat.ChatConference;
import app.conference.chat.ChatEventBinder;
import app.conference.chat.ChatMember;
import app.util.ByteArray;
import app.util.EmptyConstants;
import app.util.Logger;
import app.util.PropertyMap;
import app.util.StringCodec;
import app.codec.tuple.Pair;

import app.util.events.Lifecycle;
import app.util.events.Listener3;
import app.util.events.Listener4;
import app.util.events.Listener5;
import app.util.events.PairCallback;
import app.util.events.ValueCallback;

import com.lantarex.android.rep.base.RepBackend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Listens for Rep messages and updates the model with data from the server.
public class SessionEventBinder {

    /**
     * The lists every handler writes to. The chat binder reaches them too, through findConference.
     */
    private SessionModel model;

    /**
     * Event source for most handlers, and the target of the follow-up requests sent after login.
     */
    private AccountRequests rep;

    /**
     * All work happens here. Each handler closes over model and rep, so the instance holds no
     * other state.
     */
    public SessionEventBinder(RepBackend server, SessionModel model, Lifecycle lifecycle) {
        this.rep = server.getAccountRequests();
        this.model = model;

        // Only an empty dstPath acts, and srcPath is unused. requestPublicSites runs before requestSessionKeyTtls.
        rep.loginResult.subscribe(lifecycle, new PairCallback<String, String>() {
            @Override
            public void onPair(String dstPath, String srcPath) {
                if (dstPath.length() == 0) {
                    Logger.debug(this, "Requesting public sites and Session Key TTL list.");

                    SessionEventBinder.this.rep.requestPublicSites();
                    SessionEventBinder.this.rep.requestSessionKeyTtls();
                }
            }
        });

        rep.publicSites.subscribe(lifecycle, new ValueCallback<Map<String, ByteArray>>() {
            @Override
            public void onValue(Map<String, ByteArray> list) {
                Logger.debug(this, "onRepPublicSiteResponse [" + list.toString() + "]");
                // The site map, keyed by name, is handed to the public-site list as is.
                model.getPublicSites().loadComputers(list);
            }
        });

        rep.sessionKeyTtls.subscribe(lifecycle, new PairCallback<Integer, Map<String, Integer>>() {
            @Override
            public void onPair(Integer defaultOption, Map<String, Integer> ttls) {
                Logger.debug(this, "onRepSessionKeyTtlListResponse [" + ttls.toString() + "]" );
                // The event delivers the default option first, but loadOptions takes the map first
                // and the default second.
                model.getTtls().loadOptions(ttls, defaultOption);
            }
        });

        rep.queueAdded.subscribe(lifecycle, new Listener4<ByteArray, String, QueueType, QueueFlag>() {
            @Override
            public void onEvent(ByteArray id, String name, QueueType type, QueueFlag flag) {
                // The entry is built first so its own type checks decide whether it is kept; a
                // queue that is none of team, general or private is only logged.
                QueueEntry queue = new QueueEntry(id, name, type);

                Logger.debug(this, "onRepAddQueue"
                        + " id=" + queue.getId()
                        + ", name=" + name
                        + ", type=" + type.name());

                if (queue.isTeam() || queue.isGeneral() || queue.isPrivate()) {
                    model.getQueues().addQueue(queue);
                } else {
                    Logger.debug(this, "Ignoring " + name);
                }
            }
        });

        rep.queueRemoved.subscribe(lifecycle, new ValueCallback<ByteArray>() {
            @Override
            public void onValue(ByteArray id) {
                Logger.debug(this, "onRepDeleteQueue id=" + id);
                // Removes the queue from the queue list only; sessions assigned to it are left as
                // they are.
                model.getQueues().removeById(id);
            }
        });

        rep.sessionAdded.subscribe(lifecycle, new Listener3<ByteArray, Map<String, String>, Map<String, Pair<String, String>>>() {
            @Override
            public void onEvent(ByteArray id, Map<String, String> info, Map<String, Pair<String, String>> items) {
                ThinSession session = new ThinSession(id, info, items);

                // A repeated add for a known ID keeps the existing session and drops the newly
                // built one, so its info is not refreshed.
                if (model.getSessions().getSession(session.getId()) == null) {
                    Logger.debug(this, "onRepAddSession id=" + session.getId() + ", name=" + session.getName());
                    model.getSessions().addSession(session);
                } else {
                    Logger.warning(this, "onRepAddSession IGNORED id=" + session.getId());
                }
            }
        });

        rep.sessionMoved.subscribe(lifecycle, new PairCallback<ByteArray, ByteArray>() {
            @Override
            public void onPair(ByteArray sessionId, ByteArray queueId) {
                Logger.debug(this, "onRepTransferSession"
                        + " sessionId=" + sessionId
                        + ", queueId=" + queueId);
                // moveSession receives both IDs; the session and the queue are looked up there.
                model.getSessions().moveSession(sessionId, queueId);
            }
        });

        rep.sessionRemoved.subscribe(lifecycle, new ValueCallback<ByteArray>() {
            @Override
            public void onValue(ByteArray id) {
                Logger.debug(this, "onRepDeleteSession id=" + id);
                // Removed from both lists so that a joined session does not linger in the joined
                // list after the server drops it.
                model.getSessions().removeById(id);
                model.getSessionList().removeById(id);
            }
        });

        rep.joinedSession.subscribe(lifecycle, new ValueCallback<ByteArray>() {
            @Override
            public void onValue(ByteArray sessionId) {
                // connectSession returns null for an unknown ID, and such a join is only logged;
                // it is not retried if the session is added later.
                ThinSession session  = model.getSessions().connectSession(sessionId);
                if (session != null) {
                    Logger.debug(this, "onRepJoinedSession id=" + session.getId() + ", name=" + session.getName());
                    model.getSessionList().addSession(session);
                } else {
                    Logger.warning(this, "onRepJoinedSession IGNORED id=" + sessionId);
                }
            }
        });

        rep.leftSession.subscribe(lifecycle, new ValueCallback<ByteArray>() {
            @Override
            public void onValue(ByteArray id) {
                // Reverse of the join handler: disconnects the session and removes it from the
                // joined list; an unknown session is ignored.
                ThinSession session = model.getSessions().disconnectSession(id);
                if (session != null) {
                    Logger.debug(this, "onRepLeftSession id=" + session.getId() + ", name=" + session.getName());
                    model.getSessionList().remove(session);
                }
            }
        });

        rep.memberAdded.subscribe(lifecycle, new Listener5<ByteArray, ByteArray, String, String, String>() {
            @Override
            public void onEvent(ByteArray sessionId, ByteArray memId, String memName, String memType, String memExtra) {
                // Built before the lookup; when no conference is found it is used only for the
                // warning.
                ChatMember member = new ChatMember(memId, memName, memType);

                // findConference tries sessions first, then queues, so a member can be added to a
                // queue's chat as well as a session's.
                ChatConference conference = findConference(sessionId);
                if (conference != null) {
                    Logger.debug(this, "onRepAddMember"
                            + " conference=" + conference.getName()
                            + ", memberId=" + member.getObjectId()
                            + ", memberId=" + member.getName());
                    conference.getChat().getMembers().add(member);
                } else {
                    Logger.warning(this, "onRepAddMember IGNORED"
                            + " memberId=" + member.getObjectId()
                            + ", memberName=" + member.getName());
                }
            }
        });

        rep.memberRemoved.subscribe(lifecycle, new PairCallback<ByteArray, ByteArray>() {
            @Override
            public void onPair(ByteArray sessionId, ByteArray memId) {
                ChatConference conference = findConference(sessionId);
                if (conference != null) {
                    Logger.debug(this, "onRepRemoveMember conference=" + conference.getName() + ", memberId=" + memId);
                    // Same lookup as member addition; an unknown conference is only logged.
                    conference.getChat().getMembers().removeById(memId);
                } else {
                    Logger.warning(this, "onRepRemoveMember IGNORED memberId=" + memId);
                }
            }
        });

        rep.memberStateChanged.subscribe(lifecycle, new Listener3<ByteArray, ByteArray, Boolean>() {
            @Override
            public void onEvent(ByteArray sessionId, ByteArray memId, Boolean flag) {
                // Only the customer member's state drives the session's started flag; changes for
                // other members, or for an unknown session, have no effect.
                ThinSession session = findSession(sessionId);
                if (session != null) {
                    if (session.getChat().getMembers().getById(memId).isCustomer()) {
                        session.setStarted(flag.booleanValue());
                    }
                }
            }
        });

        rep.jumpItemSearchResults.subscribe(lifecycle, new Listener3<Map<ByteArray, Map<JumpStatField, String>>, String, String>() {
            @Override
            public void onEvent(Map<ByteArray, Map<JumpStatField, String>> results, String errorDescription, String errorName) {
                // An error named "brcs" ends the handler before the clear, so the current search
                // results stay in place.
                if (errorName != null) {
                    if (errorName.equals("brcs")) {
                        return;
                    }
                }

                // Order matters: the old results are cleared, each returned ID becomes a
                // JumpDetails built from its field map, the new list is set, and only then is the
                // description filter applied.
                model.getJumpSearch().clear();

                Logger.debug(this, "onJumpClientSearchResults");

                List<Conference> items = new ArrayList<Conference>(results.size());
                for (ByteArray id : results.keySet()) {
                    Conference item = new JumpDetails(id, results.get(id));

                    Logger.debug(this, "Received id=" + item.getObjectId() + ", name=" + item.getName());
                    items.add(item);
                }

                model.getJumpSearch().setItems(items);

                Logger.debug(this, "Received status=" + errorDescription);
                model.getJumpSearch().filterByDescription(errorDescription);
            }
        });

        rep.jumpItemSearchError.subscribe(lifecycle, new ValueCallback<String>() {
            @Override
            public void onValue(String error) {
                Logger.debug(this, "onJumpClientSearchError [" + error + "]");
                // A search error is applied as a name filter on the current results; the results
                // are not cleared.
                model.getJumpSearch().filterByName(error);
            }
        });

        rep.jumpGroups.subscribe(lifecycle, new ValueCallback<Map<String, ByteArray>>() {
            @Override
            public void onValue(Map<String, ByteArray> info) {
                Logger.debug(this, "onRepJumpGroupsResponse");

                // Items go to the groups list only while it is empty or holds just the entry with the empty id;
                // otherwise they go to the default group
                JumpList container = model.getGroups();
                int size = container.size();
                // Example: if groups holds only the entry with the empty ID, size is 1 and getById
                // finds it, so items still go to groups. If groups holds one other entry, or two
                // or more, they go to the default group.
                if (size > 1 || (size == 1 &&  model.getGroups().getById(EmptyConstants.EMPTY_WRAPPED) == null)) {
                    container = model.getDefaultGroup();
                }

                // Loops over a copy of the key names and looks each ID up from the map.
                for (String itemName : new ArrayList<String>(info.keySet())) {
                    ByteArray itemId = info.get(itemName);
                    // Skip entries with an empty name
                    if (itemName.length() != 0) {
                        Jump item = new Jump(itemId, itemName);
                        Logger.debug(this, "JumpItemGroup id=" + item.getObjectId() + ", name=" + item.getName());
                        container.addJump(item);
                    }
                }
            }
        });

        rep.noteAdded.subscribe(lifecycle, new Listener4<ByteArray, Integer, String, String>() {
            @Override
            public void onEvent(ByteArray sessionId, Integer noteId, String noteType, String noteText) {
                ThinSession session = model.getSessions().getSession(sessionId);
                // The integer note ID is widened to long for TimedNotice.
                TimedNotice note = new TimedNotice(noteType, noteText, noteId.longValue());
                Logger.debug(this, "onRepSessionAddNote session=" + session.getName() + ", text=" + noteText);
                session.getNotes().add(note);
            }
        });

        rep.notesCleared.subscribe(lifecycle, new ValueCallback<ByteArray>() {
            @Override
            public void onValue(ByteArray sessionId) {
                ThinSession session = model.getSessions().getSession(sessionId);
                Logger.debug(this, "onRepSessionClearNotes session=" + session.getName());
                // Clears every note of the session in one step.
                session.getNotes().clear();
            }
        });

        rep.systemInfoRefused.subscribe(lifecycle, new ValueCallback<ByteArray>() {
            @Override
            public void onValue(ByteArray sessionId) {
                ThinSession session = model.getSessions().getSession(sessionId);
                Logger.debug(this, "onRepSystemInfoRefused session=" + session.getName());
                // Marks the session's result sets as refused.
                session.getResultSets().refuse();
            }
        });

        rep.systemInfoCategoryReset.subscribe(lifecycle, new PairCallback<ByteArray, ByteArray>() {
            @Override
            public void onPair(ByteArray sessionId, ByteArray categoryId) {
                ThinSession session = model.getSessions().getSession(sessionId);
                // Unlike most session handlers here, this one checks for an unknown session and
                // only logs it.
                if (session == null) {
                    Logger.debug(this, "onRepSystemInfoReset IGNORED, sessionId=" + sessionId + ", categoryId=" + categoryId);
                } else {
                    Logger.debug(this, "onRepSystemInfoReset session=" + session.getName() + ", categoryId=" + categoryId);
                    session.getResultSets().resetCategory(categoryId);
                }
            }
        });

        rep.systemInfoCategoryAdded.subscribe(lifecycle, new Listener5<ByteArray, ByteArray, ByteArray, String, String>() {
            @Override
            public void onEvent(ByteArray sessionId, ByteArray categoryId, ByteArray key, String name, String type) {
                ThinSession session = model.getSessions().getSession(sessionId);
                // One category entry from its key, name and type, tied to the category ID.
                TableResult result = new TableResult(key, name, type, categoryId);
                Logger.debug(this, "onRepSystemCategoryAdded"
                        + " session=" + session.getName()
                        + ", categoryId=" + result.toString()
                        + ", categoryName=" + result.getName());
                session.getResultSets().add(result);
            }
        });

        rep.systemInfoCategoryFlush.subscribe(lifecycle, new ValueCallback<ByteArray>() {
            @Override
            public void onValue(ByteArray sessionId) {
                ThinSession session = model.getSessions().getSession(sessionId);
                Logger.debug(this, "onRepSystemCategoryFlush session=" + session.getName());
                // Flushes the session's result sets.
                session.getResultSets().flush();
            }
        });

        rep.systemInfoCategoryData.subscribe(lifecycle, new Listener3<ByteArray, ByteArray, List<List<String>>>() {
            @Override
            public void onEvent(ByteArray sessionId, ByteArray categoryId, List<List<String>> data) {
                ThinSession session = model.getSessions().getSession(sessionId);
                Logger.debug(this, "onRepSystemInfoData session=" + session.getName());
                // Sets the rows for one category, each row a list of strings.
                session.getResultSets().setData(categoryId, data);
            }
        });

        // Created only for its subscriptions. Its conference lookup is delegated to
        // findConference, so chat events resolve a session first and then a queue, as member
        // events do.
        new ChatEventBinder(server.getChatRequests(), lifecycle) {
            @Override
            protected ChatConference findConference(ByteArray registryId) {
                return SessionEventBinder.this.findConference(registryId);
            }
        };

        server.getSubscriptionRequests().specialActions.subscribe(lifecycle, new Listener3<ByteArray, String, Boolean>() {
            @Override
            public void onEvent(ByteArray registryId, String actions, Boolean merge) {
                ThinSession session = findSession(registryId);
                if (session == null) {
                    Logger.debug(this, "onScreenSetSpecialActions IGNORED"
                            + " actions=" + actions);
                } else {
                    Logger.debug(this, "onScreenSetSpecialActions"
                            + " session=" + session.getName()
                            + ", actions=" + actions
                            + ", merge = " + merge);

                    // The actions string is decoded into a PropertyMap. Only an explicit true
                    // merges it into the session detail; false or null replaces the detail
                    // entirely.
                    PropertyMap values = StringCodec.decodeMap(actions);

                    if (merge != null && merge.booleanValue()) {
                        session.getDetail().merge(values);
                    } else {
                        session.getDetail().replace(values);
                    }
                }
            }
        });
    }

    /**
     * A null ID is mapped to the wrapped empty ID before the lookup. A matching session wins over
     * a queue, and null is returned when neither matches.
     */
    private ChatConference findConference(ByteArray registryId) {
        if (registryId == null) {
            registryId = EmptyConstants.EMPTY_WRAPPED;
        }
        ThinSession session = model.getSessions().getSession(registryId);
        if (session != null) {
            return session;
        }
        return model.getQueues().getById(registryId);
    }

    /**
     * Session-only lookup. Unlike findConference, it does not map a null ID.
     */
    private ThinSession findSession(ByteArray registryId) {
        return model.getSessions().getSession(registryId);
    }
}
