// Stand-in for the Twitter wrapper's TwitterLogLevel: the android.util.Log level the kit logs at.
package twitter;

public class TwitterLogLevel {
    private final int level;

    public TwitterLogLevel(int level) {
        this.level = level;
    }

    public int getLevel() { return level; }
}
