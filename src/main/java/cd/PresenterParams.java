package cd;

/** What MvpActivity hands to createPresenter. */
public class PresenterParams {
}
