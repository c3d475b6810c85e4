// Stand-in for the game's ResourceLocationException: thrown for an id that is not namespace:path.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
