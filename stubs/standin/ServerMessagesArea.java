package standin;

import static app.protocol.thin.codec.Codecs.booleanCodec;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.secretStringCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;
import static app.protocol.thin.codec.Codecs.u8Codec;
import static app.protocol.thin.codec.Codecs.variableIntCodec;

import app.protocol.thin.codec.Codecs.ArrayListType;
import app.protocol.thin.codec.Codecs.InputTypeParameters;
import app.protocol.thin.codec.Codecs.InputTypeParametersType;
import app.thin.message.ThinMessageType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * The messages the appliance sends on its own, one command each (sent to every logged-in rep):
 * {@code chat} (a customer's chat line, "name: text" and a line end, the name as
 * {@link RepStateArea#customerName} gives it: thinChatFormatted, then thinChatFlush), {@code prompt}
 * (each kind of prompt: thinPromptingShowPrompt, GetText, GetNumber, GetTime, GetDuration,
 * GetCredentials, PopupNotify, OpenUrl), {@code alert} (thinRepSessionAssignmentAlertRequest),
 * {@code message} (a popup: thinControlShowMessage), {@code openurl} (thinControlOpenUrl) and
 * {@code drop} (the connection ends without a word). The answers the app sends back are recorded
 * with what they say.
 */
public class ServerMessagesArea implements Area {
    private final AtomicInteger promptCount = new AtomicInteger();
    private final AtomicInteger alertCount = new AtomicInteger();

    private interface Send {
        void to(Link link);
    }

    private static String toAll(Appliance appliance, Send send, String done) {
        List<Link> links = appliance.loggedIn();
        for (Link link : links) {
            send.to(link);
        }
        return links.isEmpty() ? "No rep is logged in." : done;
    }

    private static InputTypeParameters<Integer> numbers(int defaultValue, int min, int max) {
        InputTypeParameters<Integer> parameters = new InputTypeParameters<>();
        parameters.defaultValue.set(defaultValue);
        parameters.min = min;
        parameters.max = max;
        return parameters;
    }

    @Override
    public void attach(final Appliance appliance) {
        appliance.onCommand("chat", "chat session id | text: the customer writes a chat line", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                final String session = line.field(0);
                final String text = RepStateArea.customerName(appliance, session) + ": " + line.field(1);
                return toAll(appliance, new Send() {
                    @Override
                    public void to(Link link) {
                        SessionArea.chatLine(link, session, text + "\n", 1, 0);
                    }
                }, "Chat in " + session + ": " + text);
            }
        });
        appliance.onCommand("prompt", "prompt kind ...: a prompt for the rep; kinds: button title | message | Yes,No; text, multiline or masked message [| default];"
                + " number message [| default | min | max]; time message [| default, seconds since 1970]; duration message [| start, seconds since 1970 | length in seconds];"
                + " credentials message [| methods, bits of AuthMethod]; notify title | message; url address; a field timeout=N gives the prompt N seconds", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                return prompt(appliance, line);
            }
        });
        appliance.onCommand("alert", "alert session id [| title | text]: a session assignment alert", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                final String session = line.field(0);
                final String id = "alert-" + alertCount.incrementAndGet();
                final String title = line.field(1, "Session assignment");
                final String text = line.field(2, "A session is assigned to you.");
                return toAll(appliance, new Send() {
                    @Override
                    public void to(Link link) {
                        link.send(ThinMessageType.thinRepSessionAssignmentAlertRequest, dataCodec, LoginArea.bytes(id), stringCodec, title,
                                stringCodec, text, dataCodec, LoginArea.bytes(session), stringCodec, "Accept", stringCodec, "Reject");
                    }
                }, "Assignment alert " + id + " for " + session + ".");
            }
        });
        appliance.onCommand("message", "message text [| title]: a message pops up for the rep", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                final String text = line.field(0);
                final String title = line.field(1, "Message");
                return toAll(appliance, new Send() {
                    @Override
                    public void to(Link link) {
                        link.send(ThinMessageType.thinControlShowMessage, stringCodec, text, stringCodec, title, dataCodec, LoginArea.bytes(""));
                    }
                }, "Message sent.");
            }
        });
        appliance.onCommand("openurl", "openurl address: the app is asked to open a web address", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                final String url = line.field(0, "https://example.com/");
                return toAll(appliance, new Send() {
                    @Override
                    public void to(Link link) {
                        link.send(ThinMessageType.thinControlOpenUrl, stringCodec, url);
                    }
                }, "Open URL sent: " + url);
            }
        });
        appliance.onCommand("drop", "drop: the connection drops (the app reconnects)", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                return toAll(appliance, new Send() {
                    @Override
                    public void to(Link link) {
                        link.close();
                    }
                }, "Connection dropped.");
            }
        });

        noteAnswer(appliance, ThinMessageType.thinPromptingShowPromptResponse, stringCodec, variableIntCodec);
        noteAnswer(appliance, ThinMessageType.thinPromptingGetTextResponse, stringCodec, stringCodec, booleanCodec);
        noteAnswer(appliance, ThinMessageType.thinPromptingGetNumberResponse, stringCodec, variableIntCodec, booleanCodec);
        noteAnswer(appliance, ThinMessageType.thinPromptingGetTimeResponse, stringCodec, variableIntCodec, booleanCodec);
        noteAnswer(appliance, ThinMessageType.thinPromptingGetDurationResponse, stringCodec, variableIntCodec, variableIntCodec, booleanCodec);
        noteAnswer(appliance, ThinMessageType.thinPromptingGetCredentialsResponse, dataCodec, variableIntCodec, secretStringCodec);
        noteAnswer(appliance, ThinMessageType.thinRepSessionAssignmentAlertResponse, dataCodec, variableIntCodec);
    }

    /** Records what an answer says (its fields, in the codecs the app writes it with). */
    @SuppressWarnings("rawtypes")
    private static void noteAnswer(Appliance appliance, ThinMessageType type, final app.protocol.thin.codec.Codecs.Codec... codecs) {
        appliance.onMessage(type, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                message.note = message.read(codecs).toString();
            }
        });
    }

    /** What a credentials prompt offers (a map in the app's StringCodec form): two stored credentials, a user name. */
    private static String credentialsInfo() {
        app.util.PropertyMap stored = new app.util.PropertyMap();
        stored.put("1", "Domain administrator");
        stored.put("2", "Local administrator");
        app.util.PropertyMap info = new app.util.PropertyMap();
        info.put("predefined_name", "Stored credentials");
        info.put("predefined", app.util.StringCodec.encodeMap(stored));
        info.put("domain", "EXAMPLE");
        info.put("username", "admin");
        return app.util.StringCodec.encodeMap(info);
    }

    private String prompt(Appliance appliance, DataFile.Entry line) {
        // "prompt button Title | message": the kind is the first word, the rest of that field the first argument
        String[] kindAndFirst = line.field(0).split("\\s+", 2);
        final String kind = kindAndFirst[0];
        final String context = "prompt-" + promptCount.incrementAndGet();
        final List<String> args = new ArrayList<>(line.fields.subList(Math.min(1, line.fields.size()), line.fields.size()));
        args.add(0, kindAndFirst.length > 1 ? kindAndFirst[1].trim() : "");
        // "timeout=N" in any field: the prompt counts down N seconds (0: no countdown)
        int seconds = 0;
        for (java.util.Iterator<String> it = args.iterator(); it.hasNext();) {
            String arg = it.next();
            if (arg.startsWith("timeout=")) {
                seconds = Integer.parseInt(arg.substring("timeout=".length()).trim());
                it.remove();
            }
        }
        final int timeout = seconds;
        final int now = (int) (System.currentTimeMillis() / 1000);
        final String first = args.isEmpty() ? "" : args.get(0);
        final String second = args.size() > 1 ? args.get(1) : "";
        Send send;
        switch (kind) {
            case "button":
                send = new Send() {
                    @Override
                    public void to(Link link) {
                        List<String> buttons = new ArrayList<>(Arrays.asList((args.size() > 2 ? args.get(2) : "Yes,No").split(",")));
                        link.send(ThinMessageType.thinPromptingShowPrompt, stringCodec, context, stringCodec, first.isEmpty() ? "Question" : first,
                                stringCodec, second.isEmpty() ? "Do you agree?" : second, variableIntCodec, timeout,
                                new ArrayListType<>(stringCodec), buttons, u8Codec, 0);
                    }
                };
                break;
            case "text":
            case "multiline":
            case "masked":
                send = new Send() {
                    @Override
                    public void to(Link link) {
                        InputTypeParameters<String> text = new InputTypeParameters<>();
                        text.defaultValue.set(second);
                        text.min = 0;
                        text.max = 255;
                        link.send(ThinMessageType.thinPromptingGetText, stringCodec, context, stringCodec, first.isEmpty() ? "Enter a text" : first,
                                new InputTypeParametersType<>(stringCodec), text, variableIntCodec, timeout,
                                booleanCodec, kind.equals("multiline"), booleanCodec, kind.equals("masked"));
                    }
                };
                break;
            case "number":
                send = new Send() {
                    @Override
                    public void to(Link link) {
                        int defaultValue = Integer.parseInt(second.isEmpty() ? "1" : second);
                        int min = Integer.parseInt(args.size() > 2 ? args.get(2) : "0");
                        int max = Integer.parseInt(args.size() > 3 ? args.get(3) : "100");
                        link.send(ThinMessageType.thinPromptingGetNumber, stringCodec, context, stringCodec, first.isEmpty() ? "Enter a number" : first,
                                new InputTypeParametersType<>(variableIntCodec), numbers(defaultValue, min, max), variableIntCodec, timeout,
                                booleanCodec, false);
                    }
                };
                break;
            case "time":
                send = new Send() {
                    @Override
                    public void to(Link link) {
                        // the app reads the default as seconds since 1970, min and max as seconds before and after it
                        int time = second.isEmpty() ? now : Integer.parseInt(second);
                        link.send(ThinMessageType.thinPromptingGetTime, stringCodec, context, stringCodec, first.isEmpty() ? "Pick a time" : first,
                                new InputTypeParametersType<>(variableIntCodec), numbers(time, 86400, 86400), variableIntCodec, timeout);
                    }
                };
                break;
            case "duration":
                send = new Send() {
                    @Override
                    public void to(Link link) {
                        // the start in seconds since 1970 (bounds too), the length in seconds
                        int start = second.isEmpty() ? now : Integer.parseInt(second);
                        int length = Integer.parseInt(args.size() > 2 ? args.get(2) : "3600");
                        link.send(ThinMessageType.thinPromptingGetDuration, stringCodec, context, stringCodec, first.isEmpty() ? "Pick a time span" : first,
                                new InputTypeParametersType<>(variableIntCodec), numbers(start, start - 365 * 86400, start + 365 * 86400),
                                new InputTypeParametersType<>(variableIntCodec), numbers(length, 60, 28 * 86400), variableIntCodec, timeout);
                    }
                };
                break;
            case "credentials":
                send = new Send() {
                    @Override
                    public void to(Link link) {
                        // methods: AuthMethod bits, by default stored credentials (1) or a user name and password (4)
                        int methods = Integer.parseInt(second.isEmpty() ? "5" : second);
                        link.send(ThinMessageType.thinPromptingGetCredentials, dataCodec, LoginArea.bytes(context), variableIntCodec, methods,
                                stringCodec, first.isEmpty() ? "Enter the administrator's credentials" : first, stringCodec, credentialsInfo());
                    }
                };
                break;
            case "notify":
                send = new Send() {
                    @Override
                    public void to(Link link) {
                        link.send(ThinMessageType.thinPromptingPopupNotify, stringCodec, first.isEmpty() ? "Notice" : first,
                                stringCodec, second, stringCodec, "");
                    }
                };
                break;
            case "url":
                send = new Send() {
                    @Override
                    public void to(Link link) {
                        link.send(ThinMessageType.thinPromptingOpenUrl, stringCodec, first.isEmpty() ? "https://example.com/" : first);
                    }
                };
                break;
            default:
                return "Unknown prompt kind: " + kind + " (button, text, multiline, masked, number, time, duration, credentials, notify, url)";
        }
        return toAll(appliance, send, "Prompt " + context + " (" + kind + ") sent.");
    }
}
