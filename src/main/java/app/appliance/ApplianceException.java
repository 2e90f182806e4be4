/*
 * Exception that carries an ErrorCode for appliance failures. getMessage prefers the code's own
 * message and otherwise falls back to the text given at construction.
 */
package app.appliance;

public class ApplianceException extends Exception
{
    private ErrorCode errorCode;

    public ApplianceException(ErrorCode code)
    {
        errorCode = code;
    }

    @Override
    public String getMessage()
    {
        if (errorCode.hasMessage()) {
            return errorCode.getMessage();
        } else {
            // For the code-only constructor no text was passed to Exception, so this returns null.
            return super.getMessage();
        }
    }

    public ApplianceException(String s)
    {
        super(s);
        errorCode = ErrorCode.SERVER_MESSAGE;
    }

}
