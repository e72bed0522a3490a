/*
 * Model behind the scrollbar: VerticalScrollbar calls up, down and moveToPosition and keeps each
 * returned position.
 */
package test.learning;

public interface ScrollbarFacade {

    double up();

    double down();

    double moveToPosition(double currentPosition);

    double changeBy(double currentPosition);

    double currentPositionPercent();

    double currentPosition();

    double minimumPosition();

    double maximumPosition();
}
