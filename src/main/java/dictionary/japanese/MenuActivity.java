/*
 * Fragment for the menu screen: inflates its layout, binds each button to the activity at the same
 * index of a parallel array, and shows a ClearHistory dialog from another button.
 */
package dictionary.japanese;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class MenuActivity extends Fragment {

	// Each entry of the More tab and the screen it opens
	private static final int[] ENTRIES = {R.id.btSearchSettings, R.id.btSoundSettings, R.id.btWrite,
			R.id.btTranslation, R.id.btContactus, R.id.btDownloads};
	/**
	 * Index i here pairs with ENTRIES[i], so both arrays must keep equal length and order.
	 */
	private static final Class<?>[] SCREENS = {SearchSettingsActivity.class, SoundActivity.class,
			WriteActivity.class, TranslationActivity.class, ContactusActivity.class, DownloadsActivity.class};

	static MenuActivity newInstance() {
		return new MenuActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_menu, container, false);

		for (int i = 0; i < ENTRIES.length; i++) {
			// Captured per iteration so each listener launches its own screen.
			final Class<?> screen = SCREENS[i];
			rootView.findViewById(ENTRIES[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), screen));
				}
			});
		}

		rootView.findViewById(R.id.btClearHistory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// requireActivity throws if the fragment is detached when clicked.
				new ClearHistory().show(requireActivity().getSupportFragmentManager(), "Clear History");
			}
		});

		return rootView;
	}
}
