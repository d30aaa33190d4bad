/*
 * Shows a bitmap handed in through the static SRC, applies a stylised filter to it on a background
 * task, lets the user lay text labels over it, and saves the composed screen as a PNG. onCreate
 * copies SRC into Orjinal for reset, assigns the views, then starts one Olustur run with preset
 * "2". Each run filters SRC itself, never the last result, so switching presets does not compound.
 * Olustur sets isRun for as long as it runs, and the toolbar handlers check it before doing
 * anything. Saving passes the captured bitmap and its path to ResimKayitView through that class's
 * static fields before starting it.
 */
package fuko.image_gta_effect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class ResimDuzenView extends AppCompatActivity
{
	/**
	 * Color strings indexed by the colour spinner's selected position, so their order must match
	 * R.array.colors entry for entry; index 1, the spinner's default, gives "White".
	 */
	String [] Renkler={"Black","White","Cyan","Red","Blue","Green","#FFC0CB","Yellow"};
	/**
	 * Public and static, so it can be read without a reference to this activity; the move and zoom
	 * handlers below write "move" or "zoom".
	 */
	public static String Arac="move";
	TouchImageView img_sahis;
	/**
	 * Must be set before this activity starts: onCreate copies it into Orjinal and the image view,
	 * and every Olustur run filters it.
	 */
	public static Bitmap SRC;
	/**
	 * Copy of SRC taken in onCreate before any filter run, restored by the reset button.
	 */
	private Bitmap Orjinal;
	RelativeLayout items,ekran;
	/**
	 * True from Olustur.onPreExecute to onPostExecute; the toolbar handlers do nothing while it is
	 * set.
	 */
	boolean isRun=false;
	/**
	 * super is never called, so Back only opens this confirmation dialog; "no" closes the dialog
	 * and the activity stays on screen.
	 */
	@Override
	public void onBackPressed()
	{
		AlertDialog.Builder ale = new AlertDialog.Builder(this);
		ale.setTitle(R.string.exit_app);
		ale.setMessage(R.string.exit_desc);
		ale.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick (DialogInterface dialog, int which)
			{
				// Starts MainActivity on top of this activity; nothing here finishes this one.
				startActivity(new Intent(ResimDuzenView.this,MainActivity.class));
			}
		});
		ale.setNegativeButton(android.R.string.no, null);
		ale.show();
	}
	/**
	 * Puts move, zoom and factory back to their inactive icons and greys the factory label; each
	 * caller then marks its own button active.
	 */
	void ToolbarRenk(){
		((ImageButton) findViewById(R.id.bt_zoom)).setImageResource(R.drawable.zoon_deaktif);
		((ImageButton) findViewById(R.id.bt_move)).setImageResource(R.drawable.tasi_deaktif);
		((ImageView)   findViewById(R.id.img_factory)).setImageResource(R.drawable.factory_deaktif);
		TextView st_factory=(TextView)findViewById(R.id.st_factory);
		st_factory.setTextColor(Color.parseColor("#d2d2d2"));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The title feature must be requested before setContentView, so both window calls come
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resim_duzen_view);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// First-run tutorial: each OK button hides its own panel and shows the next one, in the
		// order t1, t2, t3, t5; the last one also hides the whole overlay.
		if(MainActivity.IlkAcilis)
		{
			findViewById(R.id.tutorial).setVisibility(View.VISIBLE);
			findViewById(R.id.t1).setVisibility(View.VISIBLE);
			Button t1_ok=(Button)findViewById(R.id.t1_ok);
			Button t2_ok=(Button)findViewById(R.id.t2_ok);
			Button t3_ok=(Button)findViewById(R.id.t3_ok);
			Button t5_ok=(Button)findViewById(R.id.t5_ok);
			t1_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					findViewById(R.id.t1).setVisibility(View.INVISIBLE);
					findViewById(R.id.t2).setVisibility(View.VISIBLE);
				}
			});
			t2_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					findViewById(R.id.t2).setVisibility(View.INVISIBLE);
					findViewById(R.id.t3).setVisibility(View.VISIBLE);
				}
			});
			t3_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					findViewById(R.id.t3).setVisibility(View.INVISIBLE);
					findViewById(R.id.t5).setVisibility(View.VISIBLE);
				}
			});
			t5_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					findViewById(R.id.t5).setVisibility(View.INVISIBLE);
					findViewById(R.id.tutorial).setVisibility(View.INVISIBLE);
				}
			});
		}

		final ImageButton bt_move=(ImageButton)findViewById(R.id.bt_move);
		final ImageButton bt_zoom=(ImageButton)findViewById(R.id.bt_zoom);
		LinearLayout  bt_factory=(LinearLayout)findViewById(R.id.bt_factory);

		// Taken before the first Olustur run, so reset always returns to the unfiltered input.
		Orjinal=SRC;
		Button save=(Button)findViewById(R.id.bt_save);
		Button reset=(Button)findViewById(R.id.bt_reset);
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Restores the unfiltered image and removes every text label, because all labels
				// live inside items.
				if(!isRun){
					SRC=Orjinal;
					img_sahis.setImageBitmap(Orjinal);
					img_sahis.fixTrans();
					items.removeAllViews();
				}
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (!isRun) {
					AlertDialog.Builder ale = new AlertDialog.Builder(ResimDuzenView.this);
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					final View page = inflater.inflate(R.layout.dia_save, null);
					ale.setView(page);
					final AlertDialog dia_save = ale.create();
					dia_save.show();
					final EditText editText = (EditText) page.findViewById(R.id.ed_file);
					Random rnd = new Random();
					// Suggests a random file name from 0 to 99999; the user can replace it.
					editText.setText("" + rnd.nextInt(100000));
					Button save = (Button) page.findViewById(R.id.bt_save);
					save.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String f = editText.getText().toString().trim();
							// An empty or blank name does nothing, and the dialog stays open.
							if (f.length() > 0) {
								FileOutputStream out = null;
								try {
									// Captures ekran, which holds both the image and the labels,
									// so the saved PNG includes the overlays.
									ekran.setDrawingCacheEnabled(true);
									Bitmap b = ekran.getDrawingCache();
									// The path is the gta_effect folder on external storage; if
									// the file cannot be opened, the exception is printed and the
									// dialog stays open, because dismiss is never reached.
									out = new FileOutputStream(Environment.getExternalStorageDirectory() + File.separator + "gta_effect" + File.separator + f + ".png");
									b.compress(Bitmap.CompressFormat.PNG, 100, out);
									dia_save.dismiss();
									// Both static fields are set before startActivity so that
									// ResimKayitView has them when it is created.
									ResimKayitView.SRC = b;
									ResimKayitView.FilePath = Environment.getExternalStorageDirectory() + File.separator + "gta_effect" + File.separator + f + ".png";
									startActivity(new Intent(ResimDuzenView.this, ResimKayitView.class));
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									try {
										if (out != null) {
											out.close();
										}
									} catch (IOException e) {
										Log.e("Hata", e.toString());
									}
								}
							}
						}
					});
				}
			}
		});
		bt_factory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (!isRun) {
					RadioGroup grup = (RadioGroup) findViewById(R.id.ln_factorys);
					// Switches only between VISIBLE and INVISIBLE; if the group were GONE, this
					// click would leave it unchanged.
					if (grup.getVisibility() == View.VISIBLE) {
						grup.setVisibility(View.INVISIBLE);
					} else if (grup.getVisibility() == View.INVISIBLE) {
						grup.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		bt_move.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(!isRun){
					Arac="move";
					ToolbarRenk();
					// ToolbarRenk first greys every tool, then only the chosen one is lit, so
					// exactly one tool icon shows as active.
					bt_move.setImageResource(R.drawable.tasi_aktif);
					img_sahis.fixTrans();
				}
			}
		});
		bt_zoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(!isRun){
					Arac="zoom";
					ToolbarRenk();
					bt_zoom.setImageResource(R.drawable.zoon_aktif);
				}
			}
		});
		ekran=(RelativeLayout)findViewById(R.id.rl_ekran);
		items=(RelativeLayout)findViewById(R.id.items);
		// img_sahis must be assigned before the Olustur run below, because onPreExecute calls
		// fixTrans on it.
		img_sahis=(TouchImageView)findViewById(R.id.img_sahis);
		img_sahis.setImageBitmap(SRC);
		ImageButton yazi_ekle=(ImageButton)findViewById(R.id.bt_yazi_ekle);
		// The first display shows preset "2", not the raw input; the radio buttons re-run with
		// other presets.
		new Olustur().execute("2");

		yazi_ekle.setOnClickListener(new View.OnClickListener() {
			// These fields belong to the listener, so the chosen placement carries over between
			// openings of the dialog; the default is bottom-centre.
			int t_align1=RelativeLayout.CENTER_HORIZONTAL;
			int t_align2=RelativeLayout.ALIGN_PARENT_BOTTOM;
			int marginLeft=width();
			int marginTop=-1;
			@Override
			public void onClick (View v)
			{
				if(!isRun){
					AlertDialog.Builder ale=new AlertDialog.Builder(ResimDuzenView.this);
					LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
					final View page=inflater.inflate(R.layout.dia_yazi_ekle,null);
					ale.setView(page);
					final AlertDialog dia_ekle=ale.create();

					ArrayAdapter<String> color_adapter = new ArrayAdapter<String>(ResimDuzenView.this, R.layout.spin_item, R.id.sp_text, getResources().getStringArray(R.array.colors));
					ArrayAdapter<String> size_adapter = new ArrayAdapter<String>(ResimDuzenView.this, R.layout.spin_item, R.id.sp_text, getResources().getStringArray(R.array.sizes));
					final Spinner sp_color=(Spinner)page.findViewById(R.id.sp_color);
					final Spinner sp_size=(Spinner)page.findViewById(R.id.sp_size);
					sp_color.setAdapter(color_adapter);
					sp_size.setAdapter(size_adapter);
					// Defaults: size entry 6 and colour entry 1, which maps to "White" in Renkler.
					sp_size.setSelection(6);
					sp_color.setSelection(1);

					final EditText ed_metin=(EditText)page.findViewById(R.id.ed_text);
					ImageButton t1=(ImageButton)page.findViewById(R.id.align_topLeft);
					ImageButton t2=(ImageButton)page.findViewById(R.id.align_topMiddle);
					ImageButton t3=(ImageButton)page.findViewById(R.id.align_topRight);
					ImageButton t6=(ImageButton)page.findViewById(R.id.align_centerRight);
					ImageButton t7=(ImageButton)page.findViewById(R.id.align_bottomLeft);
					ImageButton t8=(ImageButton)page.findViewById(R.id.align_bottomMiddle);
					ImageButton t9=(ImageButton)page.findViewById(R.id.align_bottomRight);

					t1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The pair of RelativeLayout rules sets a horizontal and a vertical
							// placement against the parent. -1 marks a margin that is not used.
							t_align1=RelativeLayout.ALIGN_PARENT_LEFT;
							t_align2=RelativeLayout.ALIGN_PARENT_TOP;
							// -1 tells the OK handler to keep the fixed 10-pixel margin on that
							// side.
							marginLeft=-1;
							marginTop=-1;
							AlignRenk(page,t1);
						}
					});
					t2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							t_align1=RelativeLayout.CENTER_HORIZONTAL;
							t_align2=RelativeLayout.ALIGN_PARENT_TOP;
							// For centred placements, marginLeft holds half the screen width, and
							// the OK handler adds half the label's width to it.
							marginLeft=width();
							marginTop=-1;
							AlignRenk(page,t2);
						}
					});
					t3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							t_align1=RelativeLayout.ALIGN_PARENT_RIGHT;
							t_align2=RelativeLayout.ALIGN_PARENT_TOP;
							marginLeft=-1;
							marginTop=-1;
							AlignRenk(page,t3);
						}
					});
					t6.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							t_align1=RelativeLayout.ALIGN_PARENT_RIGHT;
							t_align2=RelativeLayout.CENTER_VERTICAL;
							marginLeft=-1;
							// The only placement that sets marginTop, to half the screen height.
							marginTop=height();
							AlignRenk(page,t6);
						}
					});
					t7.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							t_align1=RelativeLayout.ALIGN_PARENT_LEFT;
							t_align2=RelativeLayout.ALIGN_PARENT_BOTTOM;
							marginLeft=-1;
							marginTop=-1;
							AlignRenk(page,t7);
						}
					});
					t8.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							t_align1=RelativeLayout.CENTER_HORIZONTAL;
							t_align2=RelativeLayout.ALIGN_PARENT_BOTTOM;
							marginLeft=width();
							marginTop=-1;
							AlignRenk(page,t8);
						}
					});
					t9.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							t_align1=RelativeLayout.ALIGN_PARENT_RIGHT;
							t_align2=RelativeLayout.ALIGN_PARENT_BOTTOM;
							marginLeft=-1;
							marginTop=-1;
							AlignRenk(page,t9);
						}
					});

					Button ok=(Button)page.findViewById(R.id.bt_ok);
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String t=ed_metin.getText().toString().trim();
							if(t.length()>0){
								TextView tw=new TextView(ResimDuzenView.this);
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
								tw.setText(t);
								// Each entry of R.array.sizes must be an integer string, or
								// parseInt throws.
								tw.setTextSize(Integer.parseInt(sp_size.getSelectedItem().toString().trim()));
								try
								{
									// If the font asset cannot be loaded, the label keeps the
									// default typeface.
									Typeface typeface = Typeface.createFromAsset(getAssets(), "pricedown.ttf");
									tw.setTypeface(typeface);
								} catch (Exception ex){
									ex.printStackTrace();
								}
								tw.setTextColor(Color.parseColor(Renkler[sp_color.getSelectedItemPosition()]));
								// Sets 10 on all sides; leftMargin or topMargin may be overwritten
								// below.
								lp.setMargins(10, 10, 10, 10);
								if (marginLeft!=-1)
								{
									// measure(0, 0) is unspecified in both directions, so the
									// measured width is the text's natural size. Example: a
									// 1080-pixel-wide screen gives marginLeft 540; a text 200 wide
									// then gives 540 + 100 + 10 = 650.
									tw.measure(0, 0);
									int tw_width= tw.getMeasuredWidth();
									lp.leftMargin=marginLeft + tw_width / 2 + 10;
									tw.setGravity(Gravity.CENTER);
								}
								if (marginTop!=-1)
								{
									tw.measure(0, 0);
									int tw_height = tw.getMeasuredHeight();
									// Same rule as the left margin: half the screen height plus
									// half the measured text height plus 10.
									lp.topMargin=marginTop + tw_height / 2 + 10;
								}
								// One horizontal and one vertical rule are added to the same
								// params, so the label is placed on both axes against items.
								lp.addRule(t_align1);
								lp.addRule(t_align2);
								tw.setLayoutParams(lp);
								// CreateObj wraps the label and adds it to items, where reset can
								// remove it.
								CreateObj(tw);
								dia_ekle.dismiss();
							}
						}
					});
					dia_ekle.show();
				}
			}
			// Half the default display's width in pixels, read from the WindowManager each time it
			// is called.
			int width(){
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				return (display.getWidth()/2);
			}
			int height(){
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				return (display.getHeight()/2);
			}
			// Greys all nine cells, then highlights the selected one, so only one cell looks
			// chosen.
			void AlignRenk(View page,ImageButton secili){
				page.findViewById(R.id.align_bottomLeft).setBackgroundColor(Color.parseColor("#666666"));
				page.findViewById(R.id.align_bottomRight).setBackgroundColor(Color.parseColor("#666666"));
				page.findViewById(R.id.align_bottomMiddle).setBackgroundColor(Color.parseColor("#666666"));
				page.findViewById(R.id.align_centerLeft).setBackgroundColor(Color.parseColor("#666666"));
				page.findViewById(R.id.align_centerRight).setBackgroundColor(Color.parseColor("#666666"));
				page.findViewById(R.id.align_centerMiddle).setBackgroundColor(Color.parseColor("#666666"));
				page.findViewById(R.id.align_topLeft).setBackgroundColor(Color.parseColor("#666666"));
				page.findViewById(R.id.align_topMiddle).setBackgroundColor(Color.parseColor("#666666"));
				page.findViewById(R.id.align_topRight).setBackgroundColor(Color.parseColor("#666666"));
				secili.setBackgroundColor(Color.parseColor("#CCCCCC"));
			}
		});
		final RadioButton r1=(RadioButton)findViewById(R.id.opt1);
		final RadioButton r2=(RadioButton)findViewById(R.id.opt2);
		final RadioButton r3=(RadioButton)findViewById(R.id.opt3);
		r1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(r1.isChecked()){
					findViewById(R.id.ln_factorys).setVisibility(View.INVISIBLE);
					// Hides the preset group, then filters SRC again with preset "1".
					new Olustur().execute("1");
				}
			}
		});
		r2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(r2.isChecked()){
					findViewById(R.id.ln_factorys).setVisibility(View.INVISIBLE);
					new Olustur().execute("2");
				}
			}
		});
		r3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(r3.isChecked()){
					findViewById(R.id.ln_factorys).setVisibility(View.INVISIBLE);
					new Olustur().execute("3");
				}
			}
		});
	}
	/**
	 * Each label gets its own wrapper layout, so the delete dialog can empty just that wrapper;
	 * the empty wrapper stays inside items until reset.
	 */
	void CreateObj(View obj)
	{
		final RelativeLayout rl=new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.setLayoutParams(lp);
		obj.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v)
			{
				AlertDialog.Builder ale=new AlertDialog.Builder(ResimDuzenView.this);
				ale.setTitle(R.string.delete_item);
				ale.setMessage(R.string.delete_desc);
				ale.setNegativeButton(android.R.string.no,null);
				ale.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener(){
					@Override
					public void onClick (DialogInterface dialog, int which)
					{
						rl.removeAllViews();
					}
				});
				ale.show();
				// Returning false leaves the long click unconsumed by this listener.
				return false;
			}
		});
		rl.addView(obj);
		items.addView(rl);
	}
	/**
	 * An AsyncTask instance runs once, so each preset change creates a new Olustur; value holds
	 * this run's progress bar position.
	 */
	class Olustur extends AsyncTask<String,Void,Bitmap>
	{
		RelativeLayout rl_progress;
		ProgressBar progress;
		int value=0;
		@Override
		protected void onPreExecute()
		{
			// Set on the UI thread before the background work starts, so the toolbar is blocked
			// for the whole run.
			isRun=true;
			img_sahis.fixTrans();
			rl_progress=(RelativeLayout)findViewById(R.id.rl_progress);
			progress=(ProgressBar)findViewById(R.id.progress);
			rl_progress.setVisibility(View.VISIBLE);
		}
		@Override
		protected Bitmap doInBackground (String... params)
		{
			Bitmap ret=null;
			// Presets "1" to "3" give a larger posterize step, a stronger centre weight in the
			// smoothing kernel and a higher gamma parameter as they rise; any other string returns
			// null, which onPostExecute passes to the image view.
			if(params[0].equals("1"))
			{
				ret=gta(SRC,16,0.5,0.5,0.5,70);
			} else if(params[0].equals("2")){
				ret=gta(SRC,25,0.8,0.8,0.8,85);
			} else if(params[0].equals("3")){
				ret=gta(SRC,30,0.9,0.9,0.9,100);
			}

			return ret;
		}

		@Override
		protected void onPostExecute (Bitmap ret)
		{
			isRun=false;
			rl_progress.setVisibility(View.INVISIBLE);
			img_sahis.setImageBitmap(ret);
		}

		/**
		 * Pipeline: 3x3 blur, posterize each channel in steps of bitOffset, centre-weighted
		 * smoothing, then gamma with red, green and blue as parameters. Progress rises 5, 10, 25,
		 * 30, 45 and ends at 100.
		 */
		public Bitmap gta(Bitmap source,int bitOffset,double red,double green,double blue,int smooth){
			double[][] GaussianBlurConfig = new double[][] {
					{ 1, 2, 1 },
					{ 2, 4, 2 },
					{ 1, 2, 1 }
			};
			// Holds the current image through the steps; each convolution replaces it, and the two
			// pixel loops change it in place.
			Bitmap dondur;
			value+=5;
			progress.setProgress(value);
			ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);
			convMatrix.applyConfig(GaussianBlurConfig);
			// The 1-2-1 kernel sums to 16, so dividing by 16 keeps the overall brightness.
			convMatrix.Factor = 16;
			convMatrix.Offset = 0;
			dondur = ConvolutionMatrix.computeConvolution3x3(source, convMatrix);
			value+=5;
			progress.setProgress(value);
			// posterize each channel into steps of bitOffset
			{
				final int width = dondur.getWidth();
				final int height = dondur.getHeight();
				// Reads and writes one pixel at a time, keeping each pixel's alpha.
				for(int x = 0; x < width; x++) {
					for(int y = 0; y < height; y++) {
						int pixel = dondur.getPixel(x, y);
						int A = Color.alpha(pixel);
						int R = Color.red(pixel);
						int G = Color.green(pixel);
						int B = Color.blue(pixel);

						// Rounds to the nearest multiple of bitOffset, then subtracts 1. With
						// bitOffset 25 and R 130: 130+12=142, 142-(142%25)=125, minus 1 gives 124.
						// Small inputs round down to 0 and the -1 makes them negative, so the
						// clamp below is required. With bitOffset 30, 255+15=270 gives 269, so
						// large results are held at 255.
						R = ((R + bitOffset / 2) - ((R + bitOffset / 2) % bitOffset) - 1);
						if(R < 0) { R = 0; }
						if(R > 255) { R = 255; }

						G = ((G + bitOffset / 2) - ((G + bitOffset / 2) % bitOffset) - 1);
						if(G < 0) { G = 0; }
						if(G > 255) { G = 255; }

						B = ((B + bitOffset / 2) - ((B + bitOffset / 2) % bitOffset) - 1);
						if(B < 0) { B = 0; }
						if(B > 255) { B = 255; }

						dondur.setPixel(x, y, Color.argb(A, R, G, B));
					}
				}
			}
			value+=15;
			progress.setProgress(value);
			ConvolutionMatrix convMatrix1 = new ConvolutionMatrix(3);
			// All weights are 1 except the centre, which is smooth, so the kernel sums to 8 +
			// smooth; Factor divides by that sum. With preset "2", the centre is 85 and Factor is
			// 93.
			convMatrix1.setAll(1);
			convMatrix1.Matrix[1][1] = smooth;
			convMatrix1.Factor = smooth + 8;
			convMatrix1.Offset = 1;
			dondur = ConvolutionMatrix.computeConvolution3x3(dondur, convMatrix1);
			value+=5;
			progress.setProgress(value);
			// per-channel gamma correction via lookup tables
			{
				int width = dondur.getWidth();
				int height = dondur.getHeight();
				int[] gammaR = new int[256];
				int[] gammaG = new int[256];
				int[] gammaB = new int[256];
				// Each table maps 0 to 255 through 255 * (i/255)^(1/parameter), rounded. With red
				// 0.8, i = 128 gives about 108; with 0.5 it gives 64; with 0.9 it gives 119.
				// Parameters below 1 darken the midtones, while 0 and 255 stay fixed. min(255)
				// caps the rounded values.
				for (int i = 0; i < 256; ++i){
					gammaR[i] = Math.min(255, (int)((255.0 * Math.pow(i / 255.0, 1.0 / red)) + 0.5));
					gammaG[i] = Math.min(255, (int)((255.0 * Math.pow(i / 255.0, 1.0 / green)) + 0.5));
					gammaB[i] = Math.min(255, (int)((255.0 * Math.pow(i / 255.0, 1.0 / blue)) + 0.5));
				}
				value+=15;
				progress.setProgress(value);
				// Applying the tables is one lookup per channel per pixel, so the pow calls run
				// only 256 times per channel.
				for(int x = 0; x < width; x++) {
					for(int y = 0; y < height; y++) {
						int pixel = dondur.getPixel(x, y);
						int A = Color.alpha(pixel);
						int R = gammaR[Color.red(pixel)];
						int G = gammaG[Color.green(pixel)];
						int B = gammaB[Color.blue(pixel)];

						dondur.setPixel(x, y, Color.argb(A, R, G, B));
					}
				}
			}
			// Set to 100 directly, so the bar ends full whatever the step sums were.
			value=100;
			progress.setProgress(value);

			return dondur;
		}
	}
}
