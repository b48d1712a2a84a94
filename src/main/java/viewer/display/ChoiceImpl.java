/*
 * A fixed, inert choice: its key, title, summary and help text are set once by a constructor and
 * never change. Checked, active and enabled always report false, and adding, registering or
 * removing a listener stores nothing.
 */
package viewer.display;

public class ChoiceImpl implements Choice {

	private final String key;
	private final String title;
	private final String summary;
	private final String tooltip;
	
	public ChoiceImpl(final String key, final String title, final String summary, final String tooltip) {
		this.key = key;
		this.title = title;
		this.summary = summary;
		this.tooltip = tooltip;
	}
	
	public ChoiceImpl(final String key, final String title) {
		// The summary is the title here, so getDescription returns the title, and the help text is
		// an empty string.
		this(key, title, title, "");
	}
	
	public ChoiceImpl(final String key, final String title, final String summary) {
		// Only the help text is defaulted, to an empty string.
		this(key, title, summary, "");
	}
	
	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getDescription() {
		return summary;
	}

	@Override
	public String getHelpText() {
		return tooltip;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	public void registerListener(final ChangeListener3<Choice> listener) {}

	@Override
	public void removeListener(final ChangeListener3<Choice> listener) {
		
	}
	@Override
	public void addListener(final ChangeListener3<Choice> listener) {
		// registerListener has an empty body, so the listener passed here is dropped.
		registerListener((ChangeListener3<Choice>) listener);
	}

}
