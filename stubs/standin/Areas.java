package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * The areas a stand-in is built with. A job that needs more of the appliance adds its area here.
 */
public final class Areas {
    private Areas() {
    }

    public static List<Area> all() {
        List<Area> areas = new ArrayList<>();
        areas.add(new HostCheckArea());
        areas.add(new LoginArea());
        areas.add(new RepStateArea());
        areas.add(new ServerMessagesArea());
        areas.add(new JumpArea());
        areas.add(new SessionAccessArea());
        areas.add(new MainScreenArea());
        areas.add(new SessionArea());
        areas.add(new ScreenArea());
        areas.add(new SystemInfoArea());
        areas.add(new ShellArea());
        return areas;
    }
}
