package ge;

/** Asks the launcher to show tab {@code tab} and, in the course centre, sub-tab {@code sub}. */
public class HomeJumpEvent {
    private final int tab;
    private final int sub;

    public HomeJumpEvent(int tab, int sub) {
        this.tab = tab;
        this.sub = sub;
    }

    public int getTab() {
        return tab;
    }

    public int getSub() {
        return sub;
    }
}
