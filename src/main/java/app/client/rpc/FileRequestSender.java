/*
 * Registers readers for the prompts the appliance sends the rep and keeps private writers for the
 * answers, all bound to the hub's single connection. A prompt arrives on one of the public
 * readers; the caller later answers through the respond method of the matching kind, passing back
 * what identifies the prompt. openUrl and popupNotify have no answer writer.
 */
package app.client.rpc;

import app.protocol.thin.codec.PromptingDurationRequest;
import app.protocol.thin.codec.PromptingGetCredentials;
import app.protocol.thin.codec.PromptingGetCredentialsResponse;
import app.protocol.thin.codec.PromptingGetDuration;
import app.protocol.thin.codec.PromptingGetNumberResponse;
import app.protocol.thin.codec.PromptingGetText;
import app.protocol.thin.codec.PromptingGetTime;
import app.protocol.thin.codec.PromptingGetTimeResponse;
import app.protocol.thin.codec.PromptingNumberRequest;
import app.protocol.thin.codec.PromptingOpenUrl;
import app.protocol.thin.codec.PromptingPopupNotify;
import app.protocol.thin.codec.PromptingShowPrompt;
import app.protocol.thin.codec.PromptingShowPromptResponse;
import app.protocol.thin.codec.PromptingTextResponse;
import app.thin.message.Connection;
import app.thin.message.MessageHub;
import app.util.ByteArray;

/**
 * The prompts the appliance shows the rep, and the answers. Every answer starts with the context
 * string of its prompt.
 */
public class FileRequestSender
{
  /** A prompt with buttons: context, title, message, timeout, button labels, default button. */
  public final PromptingShowPrompt buttonPrompt;
  /** A URL to open. */
  public final PromptingOpenUrl openUrl;
  /** A notification: three strings. */
  public final PromptingPopupNotify popupNotify;
  /** A text prompt: context, title, default and bounds, timeout, multiline, masked. */
  public final PromptingGetText textPrompt;
  /**
   * Number, time, duration and credential prompts; each has a matching respond method below.
   */
  public final PromptingNumberRequest numberPrompt;
  public final PromptingGetTime timePrompt;
  public final PromptingGetDuration durationPrompt;
  public final PromptingGetCredentials credentialsPrompt;

  /**
   * Answer writers, never registered with the hub; durationResponse is a PromptingDurationRequest
   * type used here to send duration answers.
   */
  private final PromptingShowPromptResponse showPromptResponse;
  private final PromptingTextResponse textResponse;
  private final PromptingGetNumberResponse numberResponse;
  private final PromptingGetTimeResponse timeResponse;
  private final PromptingDurationRequest durationResponse;
  private final PromptingGetCredentialsResponse credentialsResponse;

  /**
   * Readers are created and registered before the answer writers; only the readers are given to
   * the hub.
   */
  public FileRequestSender(MessageHub hub)
  {
    Connection connection = hub.getConnection();
    buttonPrompt = new PromptingShowPrompt(connection);
    openUrl = new PromptingOpenUrl(connection);
    popupNotify = new PromptingPopupNotify(connection);
    textPrompt = new PromptingGetText(connection);
    numberPrompt = new PromptingNumberRequest(connection);
    timePrompt = new PromptingGetTime(connection);
    durationPrompt = new PromptingGetDuration(connection);
    credentialsPrompt = new PromptingGetCredentials(connection);
    hub.register(buttonPrompt);
    hub.register(openUrl);
    hub.register(popupNotify);
    hub.register(textPrompt);
    hub.register(numberPrompt);
    hub.register(timePrompt);
    hub.register(durationPrompt);
    hub.register(credentialsPrompt);

    showPromptResponse = new PromptingShowPromptResponse(connection);
    textResponse = new PromptingTextResponse(connection);
    numberResponse = new PromptingGetNumberResponse(connection);
    timeResponse = new PromptingGetTimeResponse(connection);
    durationResponse = new PromptingDurationRequest(connection);
    credentialsResponse = new PromptingGetCredentialsResponse(connection);
  }

  /** Answers a prompt with buttons: the button chosen. */
  public void respondButton(String context, int button)
  {
    showPromptResponse.write(context, button, 0, null);
  }

  /**
   * flag is a boxed Boolean written as given, so null passes through; the same holds for the flags
   * of the number, time and duration answers.
   */
  public void respondText(String context, String text, Boolean flag)
  {
    textResponse.write(context, text, flag, 0, null);
  }

  public void respondNumber(String context, Integer number, Boolean flag)
  {
    // number is also boxed and written as given, null included.
    numberResponse.write(context, number, flag, 0, null);
  }

  public void respondTime(String context, int time, Boolean flag)
  {
    timeResponse.write(context, time, flag, 0, null);
  }

  /**
   * start and end are written in that order after the context.
   */
  public void respondDuration(String context, int start, int end, Boolean flag)
  {
    durationResponse.write(context, start, end, flag, 0, null);
  }

  /** Answers a credentials prompt. */
  public void respondCredentials(ByteArray promptId, int method, String secret)
  {
    // Unlike the other answers, this one identifies its prompt by a ByteArray promptId, not a
    // context string; method and secret follow unchanged.
    credentialsResponse.write(promptId, method, secret, 0, null);
  }
}
