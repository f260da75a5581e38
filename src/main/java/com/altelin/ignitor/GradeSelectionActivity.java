/*
 * Title-less, full-screen form where the user types a name and picks a grade. Tapping the login
 * button checks that a name was entered and a real grade chosen, showing a toast for the first
 * missing one. Once both pass, it hands the name and grade to NewSignInManager together with this
 * activity. The screen view is reported to analytics when the activity is created.
 */
package com.altelin.ignitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

public class GradeSelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_selection);
        // The screen is reported under the class's simple name.
        GoogleAnalyticsLogger.sendScreenView(this,GradeSelectionActivity.this.getClass().getSimpleName());
        findViewById(R.id.fab_login).setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Intent loginData = GradeSelectionActivity.this.getIntent();
                                                                String mobileNumber = loginData.getStringExtra("mobile_number");
                                                                AppCompatSpinner spinner = (AppCompatSpinner) GradeSelectionActivity.this.findViewById(R.id.select_grade);
                                                                // The spinner's current item is read as text, so the
                                                                // check below compares the displayed label.
                                                                String grade = spinner.getSelectedItem().toString();
                                                                EditText name = (EditText) GradeSelectionActivity.this.findViewById(R.id.name);
                                                                String strname = name.getText().toString();
                                                                // The name is checked first, so with both fields
                                                                // missing only the name toast appears.
                                                                if(strname.isEmpty()){
                                                                    Toast.makeText(GradeSelectionActivity.this,"Please fill your name", Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    // An item reading "Grade" in any case counts as no
                                                                    // choice and blocks submission.
                                                                    if (grade.equalsIgnoreCase("Grade")){
                                                                        Toast.makeText(GradeSelectionActivity.this,"Please select a grade", Toast.LENGTH_SHORT).show();
                                                                    } else {
                                                                        // Reached only with a non-empty name and a real
                                                                        // grade selected.
                                                                        NewSignInManager.setUserDetails(GradeSelectionActivity.this,strname,grade);
                                                                    }
                                                                }
                                                            }
                                                        }
        );
    }

    private boolean passwordsMatch(String password1, String password2){
        return password1.equals(password2);
    }

}
