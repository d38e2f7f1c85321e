package map;

/**
 * Something that names the map entry its loaded image is stored under.
 */
public interface KeySource {
    /**
     * Sources returning equal keys share one map entry.
     */
    String getKey();
}
