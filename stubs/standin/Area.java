package standin;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * One area of the stand-in (host check, login, the rep's state, server messages ...). When the
 * stand-in is built, each area registers with it what it answers: HTTP paths
 * ({@link Appliance#onHttp}), the thin messages it reads ({@link Appliance#onMessage}), what it sends
 * after a login ({@link Appliance#onLogin}) and its commands ({@link Appliance#onCommand}). A new
 * job adds its own area class and names it in {@link Areas}; the core stays as it is.
 */
public interface Area {
    void attach(Appliance appliance);
}
