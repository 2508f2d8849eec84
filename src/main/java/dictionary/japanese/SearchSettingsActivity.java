/*
 * A settings screen where the user chooses how searches match: start, end or contains. The stored
 * choice is read into search_option to check a radio button. Saving writes the chosen code to
 * DataFile and closes the screen, while cancel closes it without writing.
 */
package dictionary.japanese;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

public class SearchSettingsActivity extends AppCompatActivity {
	RadioButton radio_start,radio_end,radio_contain;
    Button cancel,save;
	@Override
    public void onStart() {
        super.onStart();
    }   
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override 
    public void onCreate(Bundle savedInstanceState){ 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_search_settings);
		radio_start = findViewById(R.id.radio_start);
		radio_end = findViewById(R.id.radio_end);
		radio_contain = findViewById(R.id.radio_contain);

		save = findViewById(R.id.bt_save);
		save.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Codes 1, 2 and 3 mean start, end and contain; they match the search_id
					// values that SecondDataBaseHelper.getAllData turns into prefix, suffix and
					// substring patterns. With no button checked, 1 is saved.
					if (radio_start.isChecked()) {
					saveData(1);			
				} else if (radio_end.isChecked()) {
					saveData(2);			
				} else if (radio_contain.isChecked()) {
					saveData(3);			
				} else {
					saveData(1);			
				}
					finish();
				}
			});
			
			cancel = findViewById(R.id.bt_cancel);
			cancel.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View view)
					{
						finish();
					}
				});
		// getData must run before this check because it fills search_option; an unknown stored
		// code shows the start option.
		getData();
		if (search_option == 1) {
					radio_start.setChecked(true);
				} else if (search_option == 2) {
					radio_end.setChecked(true);
				} else if (search_option == 3) {
					radio_contain.setChecked(true);
				} else {
					radio_start.setChecked(true);
				}

    }

	int search_option;

	void saveData(int option) {
		SharedPreferences sharedPreferences = getSharedPreferences("DataFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("search_option", option);
		editor.apply();
	}

	void getData() {
		SharedPreferences sharedPreferences = getSharedPreferences("DataFile", MODE_PRIVATE);
		// Defaults to 1, the start option, when nothing has been saved yet.
		search_option = sharedPreferences.getInt("search_option", 1);

	}
}
