package app.render;

public class ChatMessages {
}
