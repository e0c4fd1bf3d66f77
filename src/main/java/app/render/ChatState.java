package app.render;

public class ChatState {
}
