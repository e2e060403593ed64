/*
 * Debug screen that reads the scenario JSON file whose path arrives in the launching intent,
 * reformats it with line breaks and tab indents, and shows it with a back label that closes the
 * screen. FillContentData runs the steps in order: the path extra, then ReadTextFile, then
 * formatJsonString, then setText. The formatter tracks only whether it is inside a quoted string
 * and whether a backslash escape is pending, so brackets and commas inside strings are left alone.
 */
package com.pelsarel.br.DiisneyGogos.activities.secretScreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsarel.br.DiisneyGogos.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;

public class ScenarioActivity extends Activity implements View.OnClickListener {

    private TextView backTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(R.layout.ss_scenario_layout);

        // Initialize back button
        backTextView = (TextView) findViewById(R.id.ss_scenario_back);
        backTextView.setOnClickListener(this);

        // Initialize scenario
        TextView contentTextView = (TextView) findViewById(R.id.ss_scenario_text);
        FillContentData(contentTextView);
    }

    private void FillContentData(TextView contentTextView) {

        // Get params from intent
        Bundle params = getIntent().getExtras();
        String scenarioFilePath = params.getString("com.drabeza.playkids.scenarioFilePath");

        // Read text file content
        String scenarioJson = ReadTextFile(scenarioFilePath);

        // Formats JSON to be more readable
        scenarioJson = formatJsonString(scenarioJson);
        
        // Set data to control
        contentTextView.setText(scenarioJson);
    }

    /**
     * Joins the file's lines with no separator, so line breaks are dropped. On any error the stack
     * trace is printed and whatever was read so far is returned, or "" if the file could not be
     * opened.
     */
    private String ReadTextFile(String filePath) {

        String result = "";
        FileInputStream fileInputStream = null;

        try {

            File file = new File(filePath);
            fileInputStream = new FileInputStream(file);

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));

            String line = bufferedReader.readLine();
            while (line != null) {
                result += line;
                line = bufferedReader.readLine();
            }

        } catch (Exception e) {
        	e.printStackTrace();

        } finally {
        	// The stream is closed in finally, so it is released whether reading succeeded or not;
        	// a failure to close is only printed.
        	if (fileInputStream != null) {
        		try {
					fileInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }

        // Return result
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == backTextView.getId()) {
            finish();
        }
    }
    
    /// <summary>
    /// Formats JSON string to be more readable.
    /// </summary>
    /// <param name="jsonString">JSON string to be formatted.</param>
    /// <returns>Formatted JSON string.</returns>
	private String formatJsonString(String jsonString) {
		
		// Null, empty or whitespace-only input, such as a failed read, returns "".
		if (StringUtils.isBlank(jsonString)) {
			return "";
		}
		
		StringBuilder formattedJsonString = new StringBuilder();
		String indentString = "";
		
		boolean isInsideQuotes = false;
		boolean isEscapeCharacter = false;
		
		for (int i = 0; i < jsonString.length(); i++) {
			
			char currentCharacter = jsonString.charAt(i);
			
			// Controls if we are in a string (inside quotes).
			switch (currentCharacter) {
				case '\"':
					if (!isEscapeCharacter) {
						
						// Inversely update isInsideQuotes field
						if (isInsideQuotes) {
							isInsideQuotes = false;
						} else {
							isInsideQuotes = true;
						}
					}
					// An escape only applies to the character right after it
					isEscapeCharacter = false;
					break;
				case '\\':
					// A backslash toggles the flag, so a second backslash cancels the first: in
					// backslash, backslash, quote, the quote still ends the string.
					if (!isEscapeCharacter) {
						isEscapeCharacter = true;
					} else {
						isEscapeCharacter = false;
					}
					break;
				default:
					isEscapeCharacter = false;
					break;
			}
			
			// If we are not inside quotes, we must handle special JSON characters
			if (isInsideQuotes || isEscapeCharacter) {
				formattedJsonString.append(currentCharacter);
				
			} else {
				switch (currentCharacter) {
					case '{':
					case '[':
						// Example: {"a":[1,2]} becomes a newline, then "{", a newline, a tab and
						// "a":, a newline, a tab and "[", a newline, two tabs and "1,", a newline,
						// two tabs and "2", a newline, a tab and "]", a newline and "}". The
						// output therefore starts with a newline.
						formattedJsonString.append("\n" + indentString + currentCharacter + "\n");
						
						// Update indentString
						indentString = indentString + "\t";
						
						formattedJsonString.append(indentString);
						break;
					case ',':
						formattedJsonString.append(currentCharacter + "\n" + indentString);
						break;
					case '}':
					case ']':
						// Update indentString
						indentString = indentString.replaceFirst("\t", "");
						
						formattedJsonString.append("\n" + indentString + currentCharacter);
						break;
					default:
						formattedJsonString.append(currentCharacter);
						break;
				}
			}
		}

		return formattedJsonString.toString();
	}

}
