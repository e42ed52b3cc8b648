/*
 * Pairs an attribute of any type with an ascending or descending direction. Instances come only
 * from sortedBy, and both fields are final.
 */
package be.jalnevia.api.series;

public class SortedBy<A> {
    public enum Direction {ascending, descending}

    public final A attribute;
    public final Direction direction;

    private SortedBy(A attribute, Direction direction) {
        this.attribute = attribute;
        this.direction = direction;
    }

    public static <A> SortedBy<A> sortedBy(A attribute, Direction direction) {
        return new SortedBy<>(attribute, direction);
    }
}
