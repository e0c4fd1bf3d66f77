package app.render;

public class MessageFactory {
}
