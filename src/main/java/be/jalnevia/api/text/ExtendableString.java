package be.jalnevia.api.text;

import java.util.Objects;

import java8.util.function.Function;

/**
 * A string value with a type of its own. Two values are equal when their classes and strings are.
 */
public class ExtendableString {
    private final String value;

    protected ExtendableString(String value) {
        this.value = value;
    }

    protected static <T extends ExtendableString> T construct(String value, Function<String, T> constructor) {
        return constructor.apply(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(value, ((ExtendableString) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
