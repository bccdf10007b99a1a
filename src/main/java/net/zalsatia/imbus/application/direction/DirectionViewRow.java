/*
 * Holds one route direction for display and gives rows value equality. Two rows are equal when
 * their directions are equal or both are null, and the hash depends only on the direction.
 */
package net.zalsatia.imbus.application.direction;

import net.zalsatia.smarttimetable2.model.RouteDirection;

public class DirectionViewRow {

    private RouteDirection direction;

    public DirectionViewRow(RouteDirection direction) {
        this.direction = direction;
    }

    public RouteDirection getDirection() {
        return direction;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        DirectionViewRow directionModelItem = (DirectionViewRow) other;

        if (direction == null) {
            if (directionModelItem.direction != null) {
                return false;
            }

        } else if (!direction.equals(directionModelItem.direction)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Computed as 31 times 1 plus the direction's hash, so a null direction hashes to 31.
        result = prime * result + ((direction == null) ? 0 : direction.hashCode());
        return result;
    }

}
