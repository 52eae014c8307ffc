package app.status;

/**
 * Something that carries an integer value returned by getValue().
 */
public interface HasValue {

    /**
     * Get the value
     * @return the value
     */
    int getValue();
}
