package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * Answers an area can hold back (its {@code hold|answer} command): while they are held, each answer
 * is kept; once they are not, the kept ones are sent and each later one goes at once.
 */
final class HeldAnswers {
    /** The answers kept while held, else null. */
    private List<Runnable> held;

    /** Sends the answer now, or keeps it while the answers are held. */
    void answer(Runnable answer) {
        synchronized (this) {
            if (held != null) {
                held.add(answer);
                return;
            }
        }
        answer.run();
    }

    /** Holds the answers from now on, or sends those kept and answers at once again. */
    void hold(boolean hold) {
        List<Runnable> kept;
        synchronized (this) {
            kept = held;
            held = hold ? new ArrayList<Runnable>() : null;
        }
        for (Runnable answer : kept == null ? new ArrayList<Runnable>() : kept) {
            answer.run();
        }
    }
}
