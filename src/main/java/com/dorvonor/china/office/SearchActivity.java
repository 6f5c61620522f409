package com.dorvonor.china.office;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity;

public class SearchActivity extends NBActivity {
	private EditText seach_edit;
	private Button seach_button;
	private ListView search_listview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_search);
        seach_edit=(EditText)findViewById(R.id.seach_edit);
        seach_button=(Button)findViewById(R.id.seach_button);
        search_listview=(ListView)findViewById(R.id.search_listview);
        // Until the first edit, the button keeps whatever label the layout gives it. Only this
        // watcher switches it between the two labels.
        seach_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This reads the field rather than s, but both hold the same text once a change is
				// applied. Any non-empty text, even a single space, counts as a search.
				String seach_tag=seach_edit.getText().toString();
				if(seach_tag.length()>0){
					seach_button.setText("搜索");
				}
				else{
					seach_button.setText("取消");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
	}
	public void SearchAction(View v){
		String tag=seach_button.getText().toString();
		// This compares against the same literal set by the watcher, so the two must change
		// together. When the button shows the search label, the method does nothing.
		if(("取消").equals(tag)){
			finish();
		}
	}
}
