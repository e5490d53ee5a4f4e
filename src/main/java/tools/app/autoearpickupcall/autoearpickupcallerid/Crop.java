/*
 * Lets the user crop the picture at CallerData.contactUri to a locked 9:16 frame and saves the
 * result as the chosen background. Done writes a JPEG at quality 100 to one fixed file, which is
 * replaced on every save. It then records that path in the "AutoEarReceive" preferences and
 * returns RESULT_OK. Back leaves without saving anything.
 */
package tools.app.autoearpickupcall.autoearpickupcallerid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import tools.app.autoearpickupcall.R;
import tools.app.autoearpickupcall.cropper.CropImageView;

public class Crop extends Activity
{
	ImageView backButton;
	CropImageView cropView;
	TextView doneButton, titleLabel;
	Typeface gothicFont;
	Bitmap croppedBitmap;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop);

		gothicFont = Typeface.createFromAsset(getAssets(), "gothic.TTF");

		prefs = this.getSharedPreferences("AutoEarReceive", Context.MODE_PRIVATE); 
		prefsEditor = prefs.edit();

		cropView = (CropImageView) findViewById(R.id.img);
		backButton = (ImageView) findViewById(R.id.back);
		doneButton = (TextView) findViewById(R.id.done);
		titleLabel = (TextView) findViewById(R.id.title);

		titleLabel.setTypeface(gothicFont);

		titleLabel.setTextSize(18);

		// The image loads asynchronously, and the aspect ratio set next holds the crop frame at 9
		// wide by 16 tall.
		cropView.setImageUriAsync(CallerData.contactUri);
		cropView.setFixedAspectRatio(true);
		cropView.setAspectRatio(9, 16);

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				croppedBitmap = cropView.getCroppedImage();

				try {
					// mkdirs creates the folder and any missing parent, and does nothing if the
					// folder already exists.
					File myDir = new File("/sdcard/.AutoEarPick");
					myDir.mkdirs();

					File file = new File(myDir, "temp_img.jpg");
					// The previous crop is removed first, so the file always holds only the latest
					// image.
					if (file.exists()) {
						file.delete();
					}

					// try-with-resources closes the stream even if compress throws; that exception
					// then reaches the catch below.
					try (FileOutputStream out = new FileOutputStream(file)) {
						croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
					}

					// All four keys go out in one commit, so the "image" type and the new path are
					// stored together, with current_pos set to -1 and video_url emptied.
					prefsEditor.putInt("current_pos", -1);
					prefsEditor.putString("img_url", file.getAbsolutePath());
					prefsEditor.putString("video_url", "");
					prefsEditor.putString("type", "image");
					prefsEditor.commit();

					// The intent only carries the result back to the caller, and finish() then
					// returns to it.
					setResult(RESULT_OK, new Intent(getApplicationContext(), Select_Background.class));
					finish();
				} catch (Exception e) {
					// Nothing is saved and the screen stays open, so the user can try again or go back.
					Toast.makeText(getApplicationContext(), R.string.save_failed, Toast.LENGTH_LONG).show();
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}
}
