/*
 * Immutable value pairing a string id with an int state. Construction passes id to
 * Checks.checkParameter and state to e_2.k, equality compares both fields directly, hashing mixes
 * state through t0_2.b, and toString prints state through e_2.B.
 */
package app.work.data;

import androidx.fragment.app.t0_2;

import checks.Checks;

public final class IdAndState {
    public final String id;
    public final int state;

    public IdAndState(int state, String id) {
        Checks.checkParameter(id, "id");
        androidx.activity.e_2.k(state, "state");
        this.id = id;
        this.state = state;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IdAndState)) return false;

        IdAndState that = (IdAndState) o;

        return Checks.areEqual(id, that.id) && state == that.state;
    }

    @Override
    public final int hashCode() {
        // Equal instances share id and state, so they always get the same hash: id.hashCode()
        // times 31, plus t0_2.b(state).
        int result = id.hashCode() * 31;
        return t0_2.b(state) + result;
    }

    @Override
    public final String toString() {
        return "IdAndState(id=" + id + ", state=" + androidx.activity.e_2.B(state) + ")";
    }
}
