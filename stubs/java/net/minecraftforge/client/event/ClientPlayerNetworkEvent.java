// Stand-in for Forge's ClientPlayerNetworkEvent (host): posted on the client as it logs in to a server.
package net.minecraftforge.client.event;

public class ClientPlayerNetworkEvent {
    public static class LoggingIn extends ClientPlayerNetworkEvent {}
}
