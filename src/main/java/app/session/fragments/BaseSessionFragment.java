package app.session.fragments;

import android.os.Bundle;

import app.session.model.ThinSession;
import app.util.events.Lifecycle;

import com.lantarex.android.rep.base.RepController;
import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.base.BaseFragment;

import remote.sessionflags.values.FlagRegistry;

/**
 * Session screens share the activity's session and its host flag registry; subclasses attach their
 * listeners in onBindSession.
 */
public abstract class BaseSessionFragment extends BaseFragment<RepController, SessionActivity>
{
    protected FlagRegistry sessionEnvironment;
    protected ThinSession session;

    @Override
    protected void onStateReady(Lifecycle lifecycle)
    {
        // Uses the session field assigned in onActivityCreated, so onActivityCreated must run before this.
        onBindSession(session, lifecycle);
    }

    protected abstract void onBindSession(ThinSession session, Lifecycle lifecycle);

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        session = activity.getSession();
        sessionEnvironment = session.getHostModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
}
