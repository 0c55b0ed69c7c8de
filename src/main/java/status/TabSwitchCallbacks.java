package status;

/** What the launcher tells a tab's page that implements {@link Listener}; it calls it only once the page's view exists. */
public interface TabSwitchCallbacks {

    interface Listener {
        /** The tab at {@code position} became the shown one. */
        void onEnter(int position);

        /** Another tab replaced the one at {@code position}. */
        void onExit(int position);

        /** The shown tab at {@code position} was chosen again. */
        void onReenter(int position);
    }
}
