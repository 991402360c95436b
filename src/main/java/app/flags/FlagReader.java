package app.flags;

/**
 * Base of the flag readers; T is the type of the flag's value.
 */
public abstract class FlagReader<T> {
}
