/*
 * Runs a one-measure rhythm editor in which taps and flings on a circular view place notes, and
 * plays them through a Pure Data patch. After each change to the circle, the tempo or the
 * signature, getPlayNotasCircle merges the selected arcs with rest slices of the smallest
 * subdivision into an ordered play list. getScore then turns that list into text lines with a
 * delay, a kind, a position, a sound, a velocity and a duration, which go to createInternalScore.
 * Play sends loadScore and playScore bangs to the patch. The patch reports played positions and
 * end of play on subscribed channels, which move the view's pointer and restart looping playback.
 * Rhythms are saved as JSON holding the meter fields, the view size and each note's tap or fling
 * points, and a load replays those points as gestures on a freshly built circle.
 */
package com.gardevel.bcomposer.rhythm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardevel.bcomposer.gui.Rhythm.MusicCircleController;
import com.gardevel.bcomposer.gui.Rhythm.listener.CircleListener;
import com.gardevel.bcomposer.gui.Rhythm.model.ArcView;
import com.gardevel.bcomposer.gui.Rhythm.model.ZoomQuarter;
import com.gardevel.bcomposer.gui.Rhythm.view.CircleView;
import com.gardevel.bcomposer.gui.Types.NoteSound;
import com.gardevel.bcomposer.gui.Types.Signature;
import com.gardevel.bcomposer.gui.Types.TempoUnit;
import com.gardevel.bcomposer.rhythm.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.puredata.android.io.AudioParameters;
import org.puredata.android.io.PdAudio;
import org.puredata.android.utils.PdUiDispatcher;
import org.puredata.core.PdBase;
import org.puredata.core.PdReceiver;
import org.puredata.core.utils.IoUtils;

public class RhythmCircleActivity extends Activity {
	/**
	 * Lower bound for the Pd sample rate: initPDConfiguration takes the larger of this and the
	 * rate the device suggests.
	 */
	static final int MIN_SAMPLE_RATE = 44100;
	/**
	 * Compared in onActivityResult against the result code the file dialog returns, not against a
	 * request code; the dialog itself is started with request code 2040.
	 */
	private static final int REQUEST_SAVE = 1000;
	private static final int REQUEST_LOAD = 2000;
	
	/**
	 * Selects the tablet branches in the Pd receiver and in playRhythm. onCreate sets it to false,
	 * and the isTablet() method returns its answer without storing it here.
	 */
	private boolean isTablet;

	Signature signature;
	TempoUnit tempo;
	/**
	 * Written to and read from saved files. While set, the note panel shows dotted images, and the
	 * 6/8, 9/8 and 12/8 cases set it.
	 */
	boolean puntillo;
	/**
	 * Current triplet toggle. selectNoteWithEffect copies it onto each note as the note is placed,
	 * and getScore splits a note carrying it into three equal parts.
	 */
	boolean tresillo;
	/**
	 * Current accent toggle, copied onto notes as they are placed. getScore gives accented notes
	 * velocity 2 instead of 1.
	 */
	boolean acento;

	/**
	 * Beats per minute, 120 at start. The four tempo buttons keep it between MIN_TEMPO and
	 * MAX_TEMPO, and a loaded file replaces it without that check.
	 */
	int bpm;
	/**
	 * Also read on the Pd callback path in receiveList, where it decides whether an ended score
	 * starts again.
	 */
	boolean isPlay;
	boolean isZoom;
	boolean isLoop;
	boolean hasMetronome;
	/**
	 * Beats per measure, counted in the chosen tempo unit. Timing code multiplies bpm by the
	 * integer quotient unit / negras.length, so 4 with four negras gives a factor of 1, and 8
	 * gives 2.
	 */
	int unit;

	short volume;
	short initialVolume;
	/**
	 * Labels for the tempo-unit dialog. The signature handlers swap it between the compas_unit and
	 * especial_compas_unit arrays, and the dialog's case numbers apply to either array.
	 */
	private String[] current_compas_unit;
	
	/**
	 * Sound stamped on the next placed note. It starts as BELL and is changed by the instrument
	 * dialog and, for each note in turn, while a file is replayed.
	 */
	NoteSound currentSound;
	/**
	 * Cached reference to the view's array of smallest-subdivision arcs. It is refreshed when the
	 * circle is rebuilt and before the receiver and playRhythm index it, since the view can be
	 * replaced in the meantime.
	 */
	ArcView[] semifusas;
	/**
	 * Ordered play list from getPlayNotasCircle. The index the patch sends on playedNote is looked
	 * up in this list, and save converts this same list to file data.
	 */
	ArrayList<ArcView> current_notes;

	/**
	 * Shared by the hide button and the menu item, so both switch the same panel state.
	 */
	private boolean isNotePanelOpen;
	
	ImageButton playButton;
	ImageButton loopButton;
	ImageButton tresilloButton;
	private ImageButton accentButton;
	ImageButton metronomeButton;
	ImageButton signatureButton;
	ImageButton instrumentButton;
	ImageButton soundButton;

	ImageButton saveButton;
	
	ImageButton minusButton;
	ImageButton plusButton;
	ImageButton bigPlusButton;
	ImageButton bigMinusButton;

	ImageButton zoomCornerUpLeft;
	ImageButton zoomCornerUpRight;
	ImageButton zoomCornerDownLeft;
	ImageButton zoomCornerDownRight;
	
	ImageView tempoIcon;
	TextView tempoText;
	
	SeekBar volumenBar;
	Context myContext;

	LinearLayout rhythmContainer;
	
	CircleView rhythmView;
	MusicCircleController musicController;
	
	private LinearLayout tempoUnitButton;

	/**
	 * Tempo clamp range used by the plus and minus buttons; both ends can be reached exactly.
	 */
	int MIN_TEMPO = 20;
	int MAX_TEMPO = 400;

	/**
	 * Set by scoreListenerConfiguration, which runs again after every circle rebuild and installs
	 * a fresh listener each time.
	 */
	ChangeScoreListener scoreListener;
	PdUiDispatcher dispatcher;
	
	AudioManager audio;
	
	private MenuItem showPanelItem;

	private LinearLayout selectNotaContainer;
	private ImageView selectNota;
	private TextView selectNotaLabel;

	private ImageButton hidePanel;
	
	// Banner
	static String PUBLISHER_ID = "YOUR_AD_UNIT_ID";
	static String TEST_DEVICE_ID ="YOUR_TEST_DEVICE_ID";
	
	/**
	 * Kept as a field so onDestroy can destroy the banner.
	 */
	AdView adView;
	LinearLayout adsContainer;
	
	/**
	 * Order matters here. rhythmCircleConfiguration must run before pdConfiguration, because
	 * loadNotesPatch reads rhythmView.negras to work out the metronome interval, and the score
	 * listener must exist before the buttons can report changes. A file passed in the intent is
	 * opened last, so its values replace the defaults set above.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		// Mantener la pantalla encendida.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		myContext = this;
		isPlay = false;
		puntillo = false;
		tresillo = false;
		isLoop = false;
		isZoom = false;
		hasMetronome = false;
		isNotePanelOpen = true;

		// These defaults agree with each other: 4/4, quarter-note beat and unit 4, giving a unit /
		// negras.length factor of 1 when the circle has four negras.
		signature = Signature.FOUR_FOUR;
		tempo = TempoUnit.NEGRA;
		bpm = 120;
		unit = 4;
		isTablet = false;

		playButton = (ImageButton) findViewById(R.id.playButton);
		loopButton = (ImageButton) findViewById(R.id.loopButton);
		tresilloButton = (ImageButton) findViewById(R.id.tresilloButton);
		accentButton = (ImageButton) findViewById(R.id.acentButton);
		metronomeButton = (ImageButton) findViewById(R.id.metronomeButton);
		signatureButton = (ImageButton) findViewById(R.id.signatureButton);
		saveButton = (ImageButton) findViewById(R.id.saveButton);
		hidePanel = (ImageButton) findViewById(R.id.hidePanelButton);
		
		zoomCornerUpLeft = (ImageButton) findViewById(R.id.zoomCornerUpLeft);
		zoomCornerUpRight = (ImageButton) findViewById(R.id.zoomCornerUpRight);
		zoomCornerDownLeft = (ImageButton) findViewById(R.id.zoomCornerDownLeft);
		zoomCornerDownRight = (ImageButton) findViewById(R.id.zoomCornerDownRight);

		minusButton = (ImageButton) findViewById(R.id.minusButton);
		bigMinusButton = (ImageButton) findViewById(R.id.bminusButton);

		plusButton = (ImageButton) findViewById(R.id.plusButton);
		bigPlusButton = (ImageButton) findViewById(R.id.bplusButton);
		
		tempoIcon = (ImageView) findViewById(R.id.tempoIcon);
		tempoText = (TextView) findViewById(R.id.tempoText);
		soundButton = (ImageButton) findViewById(R.id.soundButton);
		volumenBar = (SeekBar) findViewById(R.id.volumenBar);
		instrumentButton = (ImageButton) findViewById(R.id.instrumentButton);
		
		tempoUnitButton = (LinearLayout) findViewById(R.id.buttonTempoUnit);
		rhythmContainer = (LinearLayout) findViewById(R.id.metronomeContainer);
		panelContainer = (LinearLayout) findViewById(R.id.panelContainer);
		adsContainer = (LinearLayout) findViewById(R.id.adsContainer);
		
		// Used both to read and write the music stream volume and to find its maximum for the seek
		// bar.
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		selectNotaContainer = (LinearLayout) findViewById(R.id.selectNoteContainer);
		selectNota = (ImageView) findViewById(R.id.selectNote);
		selectNotaLabel = (TextView) findViewById(R.id.selecNoteLabel);
		
		// No note is selected yet, so the panel starts on the whole-note rest image and the rest
		// frame.
		selectNotaContainer.setVisibility(LinearLayout.VISIBLE);
		selectNota.setImageResource(R.drawable.silencio_redonda);
		selectNotaLabel.setText(R.string.redonda_silencio);
		selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
		
		rhythmCircleConfiguration();
		scoreListenerConfiguration();
		pdConfiguration();
		volumenConfiguration();
		buttonConfiguration();
		adsConfiguration();

		// Builds the first score from the empty circle, so every entry is a rest slice.
		current_notes = getPlayNotasCircle(rhythmView);
		String score = getScore(current_notes);
		createInternalScore(score);

		// Abrir el archivo de ritmo recibido en el intent.
		Intent intent = getIntent();
		Uri fileUri = intent.getData();
		// Only intents whose data URI carries a path open a file; for example, a file URI ending
		// in /beat.bc passes that path to openRhythmDataFile.
		if (fileUri != null) {
			String filePath = fileUri.getPath();
			if (filePath != null) {
				openRhythmDataFile(filePath);
			}
		}
		
	}

	/**
	 * Opens Pd audio with no input channels, two output channels and 8 ticks per buffer, with
	 * restart enabled. For example, a suggested rate of 22050 is raised to 44100, while 48000 is
	 * kept.
	 */
	private void initPDConfiguration() throws IOException {
		AudioParameters.init(this);
		int sampleRate = Math.max(MIN_SAMPLE_RATE, AudioParameters.suggestSampleRate());
		// Throws IOException when audio cannot be opened; pdConfiguration catches it and only
		// prints the trace.
		PdAudio.initAudio(sampleRate, 
				 	  	  0, 
				 	  	  2, 
				 	  	  8, 
				 	  	  true);
		dispatcher = new PdUiDispatcher();
		PdBase.setReceiver(dispatcher);
	}

	/**
	 * Sets up the patch, then installs a receiver for patch messages and subscribes to four
	 * channels. If either setup step throws, the trace is printed and the receiver is still
	 * installed.
	 */
	private void pdConfiguration() {

		try {
			initPDConfiguration();
			loadNotesPatch();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Patch messages can arrive off the UI thread. Pointer moves go through postInvalidate,
		// which may be called from any thread, and receiveList switches to the UI thread before it
		// touches widgets.
		PdReceiver receiver = new PdReceiver() {

			public void print(String s) {
			}

			@Override
			public void receiveBang(String source) {
				Log.i("RECEIVER", "receiveBang = " + source);
			}

			// The float is truncated to an int index. On playedNote it indexes current_notes and
			// on playedSilence it indexes semifusas. In the tablet branch the pointer is cleared
			// once the index reaches a quarter of the list: with 16 entries, indices 4 and above
			// clear it.
			@Override
			public void receiveFloat(String source, float x) {
				try {
					final int _x = (int) x;
					if (source.equals("playedNote")) {
						if(!isTablet){
							pointerNoteCircle(current_notes, _x);
						}else{
							if (_x >= (current_notes.size() / 4)) {
								pointerSilenceCircle(semifusas, -1);
							}
						}

					}
					if (source.equals("playedSilence")) {
						if(!isTablet){
							// Re-reads the array from the view, since a signature change may have
							// replaced the view after the score was built.
							semifusas = rhythmView.semifusas;
							pointerSilenceCircle(semifusas, _x);
						}else{
							if (_x >= (semifusas.length / 4)) {
								pointerSilenceCircle(semifusas, -1);
							}
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void receiveList(String source, Object... args) {
				if (source.equals("endPlay")) {
					// At the end of the score, play again only while both loop and play are on.
					// Otherwise clear the pointer and reset the play button on the UI thread.
					if (isLoop && isPlay) {
						playRhythm();
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								rhythmView.pointer = null;
								playButton.setImageResource(R.drawable.play);
								isPlay = false;
							}
						});
					}

				}
			}

			@Override
			public void receiveMessage(String source, String message,
					Object... args) {
				Log.i("RECEIVER", "receiveMessage");
			}

			@Override
			public void receiveSymbol(String source, String symbol) {
				Log.i("RECEIVER", "receiveSymbol");
			}

		};
		// PdBase holds a single receiver, so this one replaces the dispatcher set in
		// initPDConfiguration.
		PdBase.setReceiver(receiver);

		// No branch handles playedCircle, so floats arriving on that channel are ignored.
		PdBase.subscribe("playedNote");
		PdBase.subscribe("playedCircle");
		PdBase.subscribe("playedSilence");
		PdBase.subscribe("endPlay");
	}



	/**
	 * Screen size buckets rise in value, so large and xlarge screens give true, while small and
	 * normal give false.
	 */
	public boolean isTablet() {
		return (myContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The metronome is switched on only when it is enabled and playback is on; onChangeMetronome
	 * sends 0 whenever either flag is off. loadScore is sent before playScore so that play starts
	 * from the latest score.
	 */
	private void playRhythm() {
		if (hasMetronome && isPlay) {
			PdBase.sendFloat("metronomeEnable", 1);
		}

		PdBase.sendBang("loadScore");
		PdBase.sendBang("playScore");

		// The pointer is set to the last slice and then to the first, so playback starts with the
		// first slice marked.
		if (isTablet) {
			semifusas = rhythmView.semifusas;
			pointerSilenceCircle(semifusas, semifusas.length - 1);
			pointerSilenceCircle(semifusas, 0);
		}
	}

	/**
	 * Only rewinds the score. The play button handler clears the pointer itself before it calls
	 * this.
	 */
	private void stopPlay() {
		PdBase.sendBang("rewindScore");
	}

	/**
	 * Unpacks the zipped raw resource into the app's files directory, overwriting earlier copies,
	 * then opens rhythm.pd from there. The patch is asked to load its notes and sounds before the
	 * metronome interval and beats per measure are sent.
	 */
	private void loadNotesPatch() throws IOException {

		File dir = getFilesDir();
		IoUtils.extractZipResource(getResources().openRawResource(R.raw.rhythm), dir, true);
		
		File patchFile = new File(dir, "rhythm.pd");
		PdBase.openPatch(patchFile.getAbsolutePath());
		PdBase.sendBang("loadNotes");
		PdBase.sendBang("loadRhythmSounds");
		
		// Intervalo del metrónomo en ms.
		float unit_time = ((1000 * 60) / (float) (bpm * (unit/rhythmView.negras.length)));
		// Example: bpm 120 with unit 4 over four negras gives 60000 / (120 * 1) = 500 ms. With
		// unit 8 over four negras the factor is 2, giving 250 ms.
		PdBase.sendFloat("metronome", unit_time);
		PdBase.sendFloat("signature", unit);
		
	}

	/**
	 * For an arc already in the view, the sixteen flag branches reduce to one rule: selecNote when
	 * both the arc's tresillo and acento already equal the current toggles, and updateNote when
	 * either differs. An arc not yet in the view always goes to selecNote. In every branch the
	 * arc's flags are set to the toggles before the call.
	 */
	private void selectNoteWithEffect(ArcView nota) {

		if (rhythmView.existNote(nota) && 
				nota.tresillo && tresillo && 
				nota.acento && acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.selecNote(nota);
		} else if (rhythmView.existNote(nota) && 
				nota.tresillo && tresillo && 
				nota.acento && !acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.updateNote(nota);
		} else if (rhythmView.existNote(nota) && 
				nota.tresillo && !tresillo && 
				nota.acento && acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.updateNote(nota);
		} else if (rhythmView.existNote(nota) && 
				nota.tresillo && !tresillo && 
				nota.acento && !acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.updateNote(nota);
		} else if (rhythmView.existNote(nota) && 
				nota.tresillo && tresillo && 
				!nota.acento && acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.updateNote(nota);
		} else if (rhythmView.existNote(nota) && 
				nota.tresillo && tresillo && 
				!nota.acento && !acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.selecNote(nota);
		} else if (rhythmView.existNote(nota) && 
				nota.tresillo && !tresillo && 
				!nota.acento && acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.updateNote(nota);
		} else if (rhythmView.existNote(nota) && 
				nota.tresillo && !tresillo && 
				!nota.acento && !acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.updateNote(nota);
		}else if (rhythmView.existNote(nota) && 
				!nota.tresillo && tresillo && 
				nota.acento && acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.updateNote(nota);
		} else if (rhythmView.existNote(nota) && 
				!nota.tresillo && tresillo && 
				nota.acento && !acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.updateNote(nota);
		} else if (rhythmView.existNote(nota) && 
				!nota.tresillo && !tresillo && 
				nota.acento && acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.selecNote(nota);
		} else if (rhythmView.existNote(nota) && 
				!nota.tresillo && !tresillo && 
				nota.acento && !acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.updateNote(nota);
		} else if (rhythmView.existNote(nota) && 
				!nota.tresillo && !tresillo && 
				!nota.acento && !acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.selecNote(nota);
		} else if (rhythmView.existNote(nota) && 
				!nota.tresillo && tresillo && 
				!nota.acento && acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.updateNote(nota);
		} else if (rhythmView.existNote(nota) && 
				!nota.tresillo && !tresillo && 
				!nota.acento && acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.updateNote(nota);
		} else if (rhythmView.existNote(nota) && 
				!nota.tresillo && tresillo && 
				!nota.acento && !acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.updateNote(nota);
		}
		
		
		
		else if (rhythmView.existNote(nota) && 
				nota.tresillo && tresillo && 
				nota.acento == acento) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.selecNote(nota);
		} else if (rhythmView.existNote(nota) && 
				nota.acento && acento && 
				nota.tresillo == tresillo) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.selecNote(nota);
		}
		
		else if (!rhythmView.existNote(nota)) {
			nota.tresillo = tresillo;
			nota.acento = acento;
			rhythmView.selecNote(nota);
		}
	}
	
	/**
	 * Routes the view's gestures back into this activity. Taps and flings stamp the current sound
	 * and its pointer icon, apply the effect toggles, redraw, rebuild the score and refresh the
	 * note panel. Moves do nothing.
	 */
	private void configureRhythmView(CircleView rhythmView, TempoUnit _tempo) {
		rhythmView
			.setCircleListener(new CircleListener() {
				@Override
				public void onSelectNote(ArcView nota) {
					
					// The sound and icon must be on the arc before selectNoteWithEffect, so that
					// the view stores a note that already carries them.
					nota.toneSound = currentSound;
					nota.drawableIconID = getCurrentSoundIcon(currentSound);
					
					selectNoteWithEffect(nota);
					rhythmView.postInvalidate();

					// The score is rebuilt after the selection changes, so a tap that adds or
					// removes a note is reflected in the next playback.
					if (scoreListener != null) {
						scoreListener.onChangeScore();
					}
					 displaySelectNoteOnPanel(nota);
				}

				// Does the same work as a tap, but fills the panel inline rather than through
				// displaySelectNoteOnPanel.
				@Override
				public void onFligNote(ArcView nota) {
					nota.toneSound = currentSound;
					nota.drawableIconID = getCurrentSoundIcon(currentSound);
					
					selectNoteWithEffect(nota);
					rhythmView.postInvalidate();

					if (scoreListener != null) {
						scoreListener.onChangeScore();
					}

					// Membership in selectNotas after the update picks note versus rest images,
					// and the note's tresillo picks the triplet frame. Unlike the tap path, this
					// switch applies puntillo to BLANCA rather than to NEGRA.
					switch (nota.tempoUnit) {
					case REDONDA:
						if (rhythmView.selectNotas.contains(nota)) {
							if (nota.tresillo) {
								selectNota.setImageResource(R.drawable.tresillo_redonda);
								selectNotaLabel.setText(R.string.redonda_tresillo);
								selectNotaContainer.setBackgroundResource(R.drawable.select_tresillo_note_frame);
								
							}else{
								selectNota.setImageResource(R.drawable.redonda);
								selectNotaLabel.setText(R.string.redonda);
								selectNotaContainer.setBackgroundResource(R.drawable.select_note_frame);
							}
						}else{
							selectNota.setImageResource(R.drawable.silencio_redonda);
							selectNotaLabel.setText(R.string.redonda_silencio);
							selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
						}
						
						break;
					case BLANCA:
						if (rhythmView.selectNotas.contains(nota)) {
							if (puntillo) {
								if (nota.tresillo) {
									selectNota.setImageResource(R.drawable.tresillo_blanca);
									selectNotaLabel.setText(R.string.blanca_tresillo);
									selectNotaContainer.setBackgroundResource(R.drawable.select_tresillo_note_frame);
									
								}else{
									selectNota.setImageResource(R.drawable.blanca_puntillo);
									selectNotaLabel.setText(R.string.blanca_puntillo);
									selectNotaContainer.setBackgroundResource(R.drawable.select_note_frame);
								}
							}else{
								if (nota.tresillo) {
									selectNota.setImageResource(R.drawable.tresillo_blanca);
									selectNotaLabel.setText(R.string.blanca_tresillo);
									selectNotaContainer.setBackgroundResource(R.drawable.select_tresillo_note_frame);
								}else{
									selectNota.setImageResource(R.drawable.blanca);
									selectNotaLabel.setText(R.string.blanca);
									selectNotaContainer.setBackgroundResource(R.drawable.select_note_frame);
								}
							}
						}else{
							if (puntillo) {
								selectNota.setImageResource(R.drawable.silencio_blanca_puntillo);
								selectNotaLabel.setText(R.string.blanca__puntillo_silencio);
								selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
							}else{
								selectNota.setImageResource(R.drawable.silencio_blanca);
								selectNotaLabel.setText(R.string.blanca_silencio);
								selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
							}
						}
						
						break;
					case NEGRA:
						if (rhythmView.selectNotas.contains(nota)) {
							if (nota.tresillo) {
								selectNota.setImageResource(R.drawable.tresillo_negra);
								selectNotaLabel.setText(R.string.negra_tresillo);
								selectNotaContainer.setBackgroundResource(R.drawable.select_tresillo_note_frame);
							}else{
								selectNota.setImageResource(R.drawable.negra);
								selectNotaLabel.setText(R.string.negra);
								selectNotaContainer.setBackgroundResource(R.drawable.select_note_frame);
							}
						}else{
							selectNota.setImageResource(R.drawable.silencio_negra);
							selectNotaLabel.setText(R.string.negra_silencio);
							selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
						}
						
						break;
					case CORCHEA:
						if (rhythmView.selectNotas.contains(nota)) {
							if (nota.tresillo) {
								selectNota.setImageResource(R.drawable.tresillo_corchea);
								selectNotaLabel.setText(R.string.corchea_tresillo);
								selectNotaContainer.setBackgroundResource(R.drawable.select_tresillo_note_frame);
							}else{
								selectNota.setImageResource(R.drawable.corchea);
								selectNotaLabel.setText(R.string.corchea);
								selectNotaContainer.setBackgroundResource(R.drawable.select_note_frame);
							}
						}else{
							selectNota.setImageResource(R.drawable.silencio_corchea);
							selectNotaLabel.setText(R.string.corchea_silencio);
							selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
						}
						
						break;
					case SEMICORCHEA:
						if (rhythmView.selectNotas.contains(nota)) {
							if (nota.tresillo) {
								selectNota.setImageResource(R.drawable.tresillo_semicorchea);
								selectNotaLabel.setText(R.string.semicorchea_tresillo);
								selectNotaContainer.setBackgroundResource(R.drawable.select_tresillo_note_frame);
							}else{
								selectNota.setImageResource(R.drawable.semicorchea);
								selectNotaLabel.setText(R.string.semicorchea);
								selectNotaContainer.setBackgroundResource(R.drawable.select_note_frame);
							}
						}else{
							selectNota.setImageResource(R.drawable.silencio_semicorchea);
							selectNotaLabel.setText(R.string.semicorchea_silencio);
							selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
						}
						
						break;
					case FUSA:
						if (rhythmView.selectNotas.contains(nota)) {
							if (nota.tresillo) {
								selectNota.setImageResource(R.drawable.tresillo_fusa);
								selectNotaLabel.setText(R.string.fusa_tresillo);
								selectNotaContainer.setBackgroundResource(R.drawable.select_tresillo_note_frame);
							}else{
								selectNota.setImageResource(R.drawable.fusa);
								selectNotaLabel.setText(R.string.fusa);
								selectNotaContainer.setBackgroundResource(R.drawable.select_note_frame);
							}
						}else{
							selectNota.setImageResource(R.drawable.silencio_fusa);
							selectNotaLabel.setText(R.string.fusa_silencio);
							selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
						}
						
						break;
					case SEMIFUSA:
						if (rhythmView.selectNotas.contains(nota)) {
							if (nota.tresillo) {
								selectNota.setImageResource(R.drawable.tresillo_semifusa);
								selectNotaLabel.setText(R.string.semifusa_tresillo);
								selectNotaContainer.setBackgroundResource(R.drawable.select_tresillo_note_frame);
							}else{
								selectNota.setImageResource(R.drawable.semifusa);
								selectNotaLabel.setText(R.string.semifusa);
								selectNotaContainer.setBackgroundResource(R.drawable.select_note_frame);
							}
						}else{
							selectNota.setImageResource(R.drawable.silencio_semifusa);
							selectNotaLabel.setText(R.string.semifusa_silencio);
							selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
						}
						
						break;
					default:
						break;
					}

				}

				// Drag moves are not handled.
				@Override
				public void onMoveNote(ArcView nota) {
				}
			});

	}

	/**
	 * Shows the note image and label when the arc is in selectNotas after the update, and
	 * otherwise the matching rest, so a tap that removes a note shows the rest. While puntillo is
	 * set, NEGRA uses the dotted images, and a note with tresillo uses the triplet image and
	 * frame.
	 */
	private void displaySelectNoteOnPanel(ArcView nota){
		switch (nota.tempoUnit) {
		case REDONDA:
			if (rhythmView.selectNotas.contains(nota)) {
				if (nota.tresillo) {
					selectNota.setImageResource(R.drawable.tresillo_redonda);
					selectNotaLabel.setText(R.string.redonda_tresillo);
					selectNotaContainer.setBackgroundResource(R.drawable.select_tresillo_note_frame);
					
				}else{
					selectNota.setImageResource(R.drawable.redonda);
					selectNotaLabel.setText(R.string.redonda);
					selectNotaContainer.setBackgroundResource(R.drawable.select_note_frame);
				}
			}else{
				selectNota.setImageResource(R.drawable.silencio_redonda);
				selectNotaLabel.setText(R.string.redonda_silencio);
				selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
			}
			
			break;
		case BLANCA:
			if (rhythmView.selectNotas.contains(nota)) {
				if (nota.tresillo) {
					selectNota.setImageResource(R.drawable.tresillo_blanca);
					selectNotaLabel.setText(R.string.blanca_tresillo);
					selectNotaContainer.setBackgroundResource(R.drawable.select_tresillo_note_frame);
				}else{
					selectNota.setImageResource(R.drawable.blanca);
					selectNotaLabel.setText(R.string.blanca);
					selectNotaContainer.setBackgroundResource(R.drawable.select_note_frame);
				}
			}else{
				selectNota.setImageResource(R.drawable.silencio_blanca);
				selectNotaLabel.setText(R.string.blanca_silencio);
				selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
			}
			
			break;
		case NEGRA:
			if (rhythmView.selectNotas.contains(nota)) {
				if (puntillo) {
					if (nota.tresillo) {
						selectNota.setImageResource(R.drawable.tresillo_negra);
						selectNotaLabel.setText(R.string.negra_tresillo);
						selectNotaContainer.setBackgroundResource(R.drawable.select_tresillo_note_frame);
					}else{
						selectNota.setImageResource(R.drawable.negra_puntillo);
						selectNotaLabel.setText(R.string.negra_puntillo);
						selectNotaContainer.setBackgroundResource(R.drawable.select_note_frame);
					}
				}else{
					if (nota.tresillo) {
						selectNota.setImageResource(R.drawable.tresillo_negra);
						selectNotaLabel.setText(R.string.negra_tresillo);
						selectNotaContainer.setBackgroundResource(R.drawable.select_tresillo_note_frame);
					}else{
						selectNota.setImageResource(R.drawable.negra);
						selectNotaLabel.setText(R.string.negra);
						selectNotaContainer.setBackgroundResource(R.drawable.select_note_frame);
					}
				}
			}else{
				if (puntillo) {
					selectNota.setImageResource(R.drawable.silencio_negra_puntillo);
					selectNotaLabel.setText(R.string.negra_puntillo_silencio);
					selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
				}else{
					selectNota.setImageResource(R.drawable.silencio_negra);
					selectNotaLabel.setText(R.string.negra_silencio);
					selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
				}
			}
			
			break;
		case CORCHEA:
			if (rhythmView.selectNotas.contains(nota)) {
				if (nota.tresillo) {
					selectNota.setImageResource(R.drawable.tresillo_corchea);
					selectNotaLabel.setText(R.string.corchea_tresillo);
					selectNotaContainer.setBackgroundResource(R.drawable.select_tresillo_note_frame);
				}else{
					selectNota.setImageResource(R.drawable.corchea);
					selectNotaLabel.setText(R.string.corchea);
					selectNotaContainer.setBackgroundResource(R.drawable.select_note_frame);
				}
			}else{
				selectNota.setImageResource(R.drawable.silencio_corchea);
				selectNotaLabel.setText(R.string.corchea_silencio);
				selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
			}
			
			break;
		case SEMICORCHEA:
			if (rhythmView.selectNotas.contains(nota)) {
				if (nota.tresillo) {
					selectNota.setImageResource(R.drawable.tresillo_semicorchea);
					selectNotaLabel.setText(R.string.semicorchea_tresillo);
					selectNotaContainer.setBackgroundResource(R.drawable.select_tresillo_note_frame);
				}else{
					selectNota.setImageResource(R.drawable.semicorchea);
					selectNotaLabel.setText(R.string.semicorchea);
					selectNotaContainer.setBackgroundResource(R.drawable.select_note_frame);
				}
			}else{
				selectNota.setImageResource(R.drawable.silencio_semicorchea);
				selectNotaLabel.setText(R.string.semicorchea_silencio);
				selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
			}
			
			break;
		case FUSA:
			if (rhythmView.selectNotas.contains(nota)) {
				if (nota.tresillo) {
					selectNota.setImageResource(R.drawable.tresillo_fusa);
					selectNotaLabel.setText(R.string.fusa_tresillo);
					selectNotaContainer.setBackgroundResource(R.drawable.select_tresillo_note_frame);
				}else{
					selectNota.setImageResource(R.drawable.fusa);
					selectNotaLabel.setText(R.string.fusa);
					selectNotaContainer.setBackgroundResource(R.drawable.select_note_frame);
				}
			}else{
				selectNota.setImageResource(R.drawable.silencio_fusa);
				selectNotaLabel.setText(R.string.fusa_silencio);
				selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
			}
			
			break;
		case SEMIFUSA:
			if (rhythmView.selectNotas.contains(nota)) {
				if (nota.tresillo) {
					selectNota.setImageResource(R.drawable.tresillo_semifusa);
					selectNotaLabel.setText(R.string.semifusa_tresillo);
					selectNotaContainer.setBackgroundResource(R.drawable.select_tresillo_note_frame);
				}else{
					selectNota.setImageResource(R.drawable.semifusa);
					selectNotaLabel.setText(R.string.semifusa);
					selectNotaContainer.setBackgroundResource(R.drawable.select_note_frame);
				}
			}else{
				selectNota.setImageResource(R.drawable.silencio_semifusa);
				selectNotaLabel.setText(R.string.semifusa_silencio);
				selectNotaContainer.setBackgroundResource(R.drawable.rest_note_frame);
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps the sound to its red pointer drawable. REST and any unlisted sound return 0.
	 */
	private int getCurrentSoundIcon(NoteSound sound){
		int drawableIcon = 0;
		
		switch (sound) {
		case BELL:
			drawableIcon = R.drawable.bell_red_pointer;
			break;
		case CLAP:
			drawableIcon = R.drawable.clap_red_pointer;
			break;
		case TOMBOURINE:
			drawableIcon = R.drawable.tombourine_red_pointer;
			break;
		case SNARE:
			drawableIcon = R.drawable.snare_red_pointer;
			break;
		case KICK:
			drawableIcon = R.drawable.kick_red_pointer;
			break;
		case CLOSED_HAT:
			drawableIcon = R.drawable.closed_hat_red_pointer;
			break;

		default:
			break;
		}
		
		return drawableIcon;
	}
	
	/**
	 * The first call, made while no view exists, picks BELL and the default unit labels. Later
	 * calls take the old view out of the container before a new one is made for the current
	 * signature.
	 */
	private void rhythmCircleConfiguration() {

		if (rhythmView == null) {
			// Creando el circulo.
			currentSound = NoteSound.BELL;
			current_compas_unit = myContext.getResources().getStringArray(R.array.compas_unit);
		} else {
			rhythmContainer.removeView(rhythmView);
		}

		// Each call builds a new circle view and puts it in the container in place of the old one.
		musicController = new MusicCircleController();
		rhythmView = musicController.circleConfiguration(myContext, signature, "rhythm", true);
		configureRhythmView(rhythmView, tempo);

		// Measured with the container's current size before insertion. Index 0 places the circle
		// ahead of the container's other children.
		rhythmView.measure(rhythmContainer.getMeasuredWidth(),rhythmContainer.getMeasuredHeight());
		rhythmContainer.addView(rhythmView, 0);

		// Both caches are refreshed from the new view, so the receiver and playback never index
		// the old view's arrays.
		semifusas = rhythmView.semifusas;
		current_notes = getPlayNotasCircle(rhythmView);
				

	}

	/**
	 * Ties the seek bar to the system music stream. The bar starts at the current stream volume
	 * with the stream maximum as its range, and every progress change, from the user or from code,
	 * sets the stream volume.
	 */
	private void volumenConfiguration() {
		initialVolume = (short) audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		volume = initialVolume;

		// This AudioManager method gets the maximum value of read stream.
		volumenBar.setMax(audio
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumenBar.setProgress(volume);

		volumenBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release at zero the sound button shows the muted icon; any other value shows
				// the sound icon.
				if (seekBar.getProgress() == 0) {
					soundButton.setImageResource(R.drawable.no_sound);
					volumenBar.setProgress(0);
				} else {
					soundButton.setImageResource(R.drawable.sound);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// FLAG_REMOVE_SOUND_AND_VIBRATE keeps the change from playing the system feedback
				// sound. Because setProgress also triggers this callback, the sound button's mute
				// and unmute change the real stream volume.
				volume = (short) progress;
				audio.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		});
		
		// Sets the button icon to match the starting volume, since no touch event has happened
		// yet.
		if (volumenBar.getProgress() == 0) {
			soundButton.setImageResource(R.drawable.no_sound);
		} else {
			soundButton.setImageResource(R.drawable.sound);
		}
	}

	/**
	 * Each callback reads the fields at the time it runs. A BPM change re-sends the metronome
	 * interval, a signature or unit change also re-sends the beats per measure, and both rebuild
	 * the score.
	 */
	private void scoreListenerConfiguration() {

		setScoreListener(new ChangeScoreListener() {

			@Override
			public void onChangeScore() {
				current_notes = getPlayNotasCircle(rhythmView);
				String score = getScore(current_notes);
				createInternalScore(score);

			}

			
			@Override
			public void onChangeBPM() {
				// Example: bpm 90 with a factor of 1 gives 60000 / 90 ≈ 666.7 ms between clicks.
				float unit_time = ((1000 * 60) / (float) (bpm * (unit/rhythmView.negras.length)));
				PdBase.sendFloat("metronome", unit_time);
				
				current_notes = getPlayNotasCircle(rhythmView);
				String score = getScore(current_notes);
				createInternalScore(score);

			}

			@Override
			public void onChangeSignature() {

				// The beats per measure are sent before the interval, and both go out before the
				// score is rebuilt.
				PdBase.sendFloat("signature", unit);
				
				float unit_time = ((1000 * 60) / (float) (bpm * (unit/rhythmView.negras.length)));
				PdBase.sendFloat("metronome", unit_time);

				current_notes = getPlayNotasCircle(rhythmView);
				String score = getScore(current_notes);
				createInternalScore(score);
			}

			@Override
			public void onChangeMetronome() {
				
				// Turning the metronome on while stopped sends 0; playRhythm sends 1 when playback
				// next starts.
				if (hasMetronome && isPlay) {
					PdBase.sendFloat("metronomeEnable", 1);
				} else {
					PdBase.sendFloat("metronomeEnable", 0);
				}
			}
		});

	}

	LinearLayout panelContainer;
	
	/**
	 * Wires every on-screen control. Toggles flip a field and swap the button image, tempo buttons
	 * clamp bpm and notify the listener, and zoom corners show one quarter of the circle at a
	 * time.
	 */
	private void buttonConfiguration() {
		
		hidePanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isNotePanelOpen) {
					isNotePanelOpen = false;
					selectNotaContainer.setVisibility(LinearLayout.GONE);
				}else{
					isNotePanelOpen = true;
					selectNotaContainer.setVisibility(LinearLayout.VISIBLE);
				}
			}
		});
		
		tempoUnitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuTempoUnit();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuSaveRhythmFile();
			}
		});

		instrumentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuInstrumentType();
			}
		});

		soundButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Muting sets progress to 0. Unmuting uses half the stream maximum with integer
				// division, so a maximum of 15 gives 7.
				if (volumenBar.getProgress() != 0) {
					soundButton.setImageResource(R.drawable.no_sound);
					volumenBar.setProgress(0);
				} else {
					soundButton.setImageResource(R.drawable.sound);
					volumenBar.setProgress(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/2);
				}
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// When stopping, isPlay is cleared before the rewind so that an endPlay arriving
				// afterwards takes the non-loop branch. Passing null is only valid with -1, which
				// never indexes the array.
				if (isPlay) {
					pointerSilenceCircle(null, -1);
					isPlay = false;
					playButton.setImageResource(R.drawable.play);
					stopPlay();
				} else {
					isPlay = true;
					playButton.setImageResource(R.drawable.stop_red);
					playRhythm();
				}
			}

		});

		metronomeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Only the flag and icon change here; onChangeMetronome decides whether the patch
				// hears 1 or 0.
				if (hasMetronome) {
					hasMetronome = false;
					metronomeButton.setImageResource(R.drawable.metronome);
				} else {
					hasMetronome = true;
					metronomeButton.setImageResource(R.drawable.metronome_red);
				}

				if (scoreListener != null) {
					scoreListener.onChangeMetronome();
				}

			}
		});

		loopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is read only when the patch next reports endPlay, so turning it off
				// during playback lets the current pass finish.
				if (isLoop) {
					isLoop = false;
					loopButton.setImageResource(R.drawable.loop);
				} else {
					isLoop = true;
					loopButton.setImageResource(R.drawable.stop_loop);
				}
			}
		});

		tresilloButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Affects only notes placed afterwards; notes already on the circle keep their own
				// flag.
				if (tresillo) {
					tresillo = false;
					tresilloButton.setImageResource(R.drawable.tresillo);
				} else {
					tresillo = true;
					tresilloButton.setImageResource(R.drawable.tresillo_red);
				}
			}
		});

		accentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (acento) {
					acento = false;
					accentButton.setImageResource(R.drawable.accent);
				} else {
					acento = true;
					accentButton.setImageResource(R.drawable.accent_red);
				}
			}
		});

		signatureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuSignatureType();
			}
		});

		minusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: bpm 25 goes to 24, and bpm 21 would give 20, which is not above 20, so
				// the else branch sets exactly MIN_TEMPO.
				if ((bpm - 1) > MIN_TEMPO) {
					bpm -= 1;
					tempoText.setText(String.format("%s bpm", bpm));
				} else {
					bpm = MIN_TEMPO;
					tempoText.setText(String.format("%s bpm", bpm));
				}
				if (scoreListener != null) {
					scoreListener.onChangeBPM();
				}
			}
		});

		bigMinusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: bpm 35 goes to 25, while bpm 28 would give 18 and is set to 20.
				if ((bpm - 10) > MIN_TEMPO) {
					bpm -= 10;
					tempoText.setText(String.format("%s bpm", bpm));
				} else {
					bpm = MIN_TEMPO;
					tempoText.setText(String.format("%s bpm", bpm));
				}

				if (scoreListener != null) {
					scoreListener.onChangeBPM();
				}
			}
		});

		plusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: bpm 399 would give 400, which is not below 400, so MAX_TEMPO is set
				// directly.
				if ((bpm + 1) < MAX_TEMPO) {
					bpm += 1;
					tempoText.setText(String.format("%s bpm", bpm));
				} else {
					bpm = MAX_TEMPO;
					tempoText.setText(String.format("%s bpm", bpm));
				}

				if (scoreListener != null) {
					scoreListener.onChangeBPM();
				}
			}
		});

		bigPlusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: bpm 395 would give 405 and is set to 400.
				if ((bpm + 10) < MAX_TEMPO) {
					bpm += 10;
					tempoText.setText(String.format("%s bpm", bpm));
				} else {
					bpm = MAX_TEMPO;
					tempoText.setText(String.format("%s bpm", bpm));
				}

				if (scoreListener != null) {
					scoreListener.onChangeBPM();
				}
			}
		});

		zoomCornerUpLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Zooming in hides the other three corners, so only the corner that zoomed can
				// return the view to CENTER, and only that corner's image swaps between zoom in
				// and zoom out. The other three corner handlers follow the same pattern.
				if (isZoom) {
					isZoom = false;
					rhythmView.zoomQuarterCirlce(ZoomQuarter.CENTER);
					zoomCornerUpLeft.setImageResource(R.drawable.zoom_in);
					zoomCornerUpLeft.setVisibility(ImageButton.VISIBLE);
					zoomCornerUpRight.setVisibility(ImageButton.VISIBLE);
					zoomCornerDownLeft.setVisibility(ImageButton.VISIBLE);
					zoomCornerDownRight.setVisibility(ImageButton.VISIBLE);
				}else{
					isZoom = true;
					zoomCornerUpLeft.setImageResource(R.drawable.zoom_out);
					rhythmView.zoomQuarterCirlce(ZoomQuarter.UP_LEFT_SIDE);
					zoomCornerUpRight.setVisibility(ImageButton.GONE);
					zoomCornerDownLeft.setVisibility(ImageButton.GONE);
					zoomCornerDownRight.setVisibility(ImageButton.GONE);
				}
			}
		});
		
		zoomCornerUpRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isZoom) {
					isZoom = false;
					rhythmView.zoomQuarterCirlce(ZoomQuarter.CENTER);
					zoomCornerUpRight.setImageResource(R.drawable.zoom_in);
					zoomCornerUpLeft.setVisibility(ImageButton.VISIBLE);
					zoomCornerUpRight.setVisibility(ImageButton.VISIBLE);
					zoomCornerDownLeft.setVisibility(ImageButton.VISIBLE);
					zoomCornerDownRight.setVisibility(ImageButton.VISIBLE);
				}else{
					isZoom = true;
					zoomCornerUpRight.setImageResource(R.drawable.zoom_out);
					rhythmView.zoomQuarterCirlce(ZoomQuarter.UP_RIGHT_SIDE);
					zoomCornerUpLeft.setVisibility(ImageButton.GONE);
					zoomCornerDownLeft.setVisibility(ImageButton.GONE);
					zoomCornerDownRight.setVisibility(ImageButton.GONE);
				}
			}
		});
		
		
		zoomCornerDownLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isZoom) {
					isZoom = false;
					rhythmView.zoomQuarterCirlce(ZoomQuarter.CENTER);
					zoomCornerDownLeft.setImageResource(R.drawable.zoom_in);
					zoomCornerUpLeft.setVisibility(ImageButton.VISIBLE);
					zoomCornerUpRight.setVisibility(ImageButton.VISIBLE);
					zoomCornerDownLeft.setVisibility(ImageButton.VISIBLE);
					zoomCornerDownRight.setVisibility(ImageButton.VISIBLE);
				}else{
					isZoom = true;
					zoomCornerDownLeft.setImageResource(R.drawable.zoom_out);
					rhythmView.zoomQuarterCirlce(ZoomQuarter.DOWN_LEFT_SIDE);
					
					zoomCornerUpLeft.setVisibility(ImageButton.GONE);
					zoomCornerUpRight.setVisibility(ImageButton.GONE);
					zoomCornerDownRight.setVisibility(ImageButton.GONE);
				}
			}
		});
		
		zoomCornerDownRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isZoom) {
					isZoom = false;
					rhythmView.zoomQuarterCirlce(ZoomQuarter.CENTER);
					zoomCornerDownRight.setImageResource(R.drawable.zoom_in);
					zoomCornerUpLeft.setVisibility(ImageButton.VISIBLE);
					zoomCornerUpRight.setVisibility(ImageButton.VISIBLE);
					zoomCornerDownLeft.setVisibility(ImageButton.VISIBLE);
					zoomCornerDownRight.setVisibility(ImageButton.VISIBLE);
				}else{
					isZoom = true;
					zoomCornerDownRight.setImageResource(R.drawable.zoom_out);
					rhythmView.zoomQuarterCirlce(ZoomQuarter.DOWN_RIGTH_SIDE);
					zoomCornerUpLeft.setVisibility(ImageButton.GONE);
					zoomCornerUpRight.setVisibility(ImageButton.GONE);
					zoomCornerDownLeft.setVisibility(ImageButton.GONE);
				}
			}
		});

	}
	
	/**
	 * Creates a smart banner for the configured unit ID and adds it to its container before the
	 * first ad request is made.
	 */
	private void adsConfiguration() {
		
		adView = new AdView(this);
		adView.setAdUnitId(PUBLISHER_ID);
		adView.setAdSize(AdSize.SMART_BANNER);
		
		adsContainer.addView(adView);
	    
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
		
	}
	
	/**
	 * Each score line starts with a delay: the previous entry's duration, which is 0 for the first
	 * entry. Rests produce "delay silencio 0 order ;" and sounding notes produce "delay nota 0
	 * index tone velocity duration;". For example, two unaccented BELL notes of 500 ms give "0
	 * nota 0 0 3 1.0 500;", then "500 nota 0 1 3 1.0 500;", then "500 end 0 ;".
	 */
	public String getScore(ArrayList<ArcView> notes) {
		String score = "";
		int startTime = 0;
		boolean endTresillo = false;

		int circlePos = 0;
		int posSelectNote = 0;
		int endTresilloTime = 0;

		for (ArcView note : notes) {
			// Reset for every entry, so only the last entry decides which value the end line uses.
			endTresillo = false;
			float noteVelocity = 1;

			// Definir velocidad de la nota.
			if (note.acento) {
				// The velocity is a float, so %s writes it as 1.0 or 2.0.
				noteVelocity = 2;
			}

			// Definir el sonido de la nota.
			int valueNote = getNoteToneValue(note.toneSound);

			// Calcular tiempo de duración de la nota en ms.
			int time = (int) getTime(note);

			// getNoteToneValue gives 0 for REST and for any unlisted sound, so those entries
			// become silencio lines.
			if(valueNote == 0){
				score += String.format("%s silencio %s %s ;\n", startTime, circlePos, note.order);
				// The next line's delay is this entry's full duration.
				startTime = (int) getTime(note);
			}else{
				// Si la nota usa efecto de tresillo se divide en tres notas.
				if (note.tresillo) {
					// Integer division splits the duration, so 500 ms gives three parts of 166 ms
					// each. The second and third parts each wait one part, and the entry after the
					// triplet also waits one part.
					int tresilloTime = time / 3;
					// Primera nota de tresillo
					score += String.format("%s nota %s %s %s %s %s;\n", startTime, circlePos, posSelectNote, valueNote, noteVelocity, tresilloTime);
					// Segunda nota de tresillo
					score += String.format("%s nota %s %s %s %s %s;\n", tresilloTime, circlePos, posSelectNote, valueNote, noteVelocity, tresilloTime);
					// Tercera nota de tresillo
					score += String.format("%s nota %s %s %s %s %s;\n", tresilloTime, circlePos, posSelectNote, valueNote, noteVelocity, tresilloTime);
					// Terminar el tresillo
					endTresillo = true;
					endTresilloTime = tresilloTime;
					startTime = tresilloTime;
				} else {
					// Every sounding note here gets its full duration both as its length and as
					// the delay before the next entry.
					score += String.format("%s nota %s %s %s %s %s;\n", startTime, circlePos, posSelectNote, valueNote,noteVelocity, time);
					startTime = (int) getTime(note);
				}
			}

			// Counts every entry, rests included, so the index sent for a note is its position in
			// the play list.
			posSelectNote += 1;
		}

		// Terminar la lectura de notas
		if (endTresillo) {
			// The end line waits for the last entry to finish; in the triplet case that wait is
			// one third of that entry.
			score += String.format("%s end %s ;\n", endTresilloTime, 0);
		} else {
			score += String.format("%s end %s ;\n", startTime, 0);
		}
		Log.i("SCORE", score);
		return score;
	}

	// En el caso del BPM como en la propiedad del _tempo, usan la negra como valor de referencia.
	public double getTime(ArcView note) {
		// Duration in ms is the note's fraction of a whole measure times the measure length.
		// Example: bpm 120 with unit 4 over four negras gives 120 quarter beats a minute, 500 ms
		// per beat and a 2000 ms measure, so a fraction of 0.25 gives 500 ms.
		long minuto = 60000L;
		
		// Integer division: unit 8 over 4 negras doubles the rate, and unit 4 over 4 leaves it as
		// it is.
		int tempoNegra = bpm * (unit/rhythmView.negras.length);
		double bitMinute = (double) minuto / tempoNegra;
		double signatureUnit = unit;
		
		double duration = note.timeSoundFraction;
		
		double compas = bitMinute * signatureUnit;
		double tempoDuracion = compas * duration;
		return tempoDuracion;
	}

	/**
	 * Maps sounds to the patch's sound numbers, with 0 reserved for rests. Example: a SNARE note
	 * is written with tone 6.
	 */
	private int getNoteToneValue(NoteSound sound) {
		int noteValue = 0;
		switch (sound) {
		
			case REST:
				noteValue = 0;
				break;
			case BELL:
				noteValue = 3;
				break;
			case CLAP:
				noteValue = 4;
				break;
			case TOMBOURINE:
				noteValue = 5;
				break;
			case SNARE:
				noteValue = 6;
				break;
			case KICK:
				noteValue = 7;
				break;
			case CLOSED_HAT:
				noteValue = 8;
				break;
			default:
				break;
		}

		return noteValue;
	}

	/**
	 * Walks the view's smallest-subdivision arcs in order. Each slice is covered by the first
	 * selected note whose arc contains the slice's start angle; slices that no note covers are
	 * played as the slice itself, marked REST. A note spanning several slices is added once, at
	 * the first slice it covers.
	 */
	private ArrayList<ArcView> getPlayNotasCircle(CircleView rhythmView) {
		ArrayList<ArcView> notas = rhythmView.selectNotas;
		ArrayList<ArcView> playNotas = new ArrayList<ArcView>();
		ArcView[] semifusas = rhythmView.semifusas;

		// Changes the view's objects in place: covering notes get isSelect set to true, while free
		// slices get REST and isSelect set to false.
		for (ArcView silence : semifusas) {
			boolean intersect = false;
			ArcView note = new ArcView();
			for (ArcView select : notas) {
				// Both angles are shifted by the same 90 degrees, and the sweep is taken as
				// absolute. Example: a note starting at -90 with sweep 90 covers shifted angles 0
				// up to, but not including, 90, so a slice whose shifted start is 90 falls outside
				// it.
				float silenceStartAngle = (silence.startAngle + 90);
				float startAngle = (select.startAngle + 90);
				float endAngle = startAngle + Math.abs(select.sweepAngle);
				if ((startAngle <= silenceStartAngle)
						&& (endAngle > silenceStartAngle)) {
					note = select;
					note.isSelect = true;
					intersect = true;
					break;
				}
			}
			if (!intersect) {
				silence.toneSound = NoteSound.REST;
				note = silence;
				note.isSelect = false;
			}
			
			// Stops the second and later slices under one note from adding that note again.
			if(!playNotas.contains(note)){
				playNotas.add(note);
			}
		}
		return playNotas;
	}

	/**
	 * -1 clears the pointer; any other value must be a valid index into the array.
	 */
	public void pointerSilenceCircle(ArcView[] notes, int notePos) {
		if (notePos == -1) {
				rhythmView.pointer = null;
		} else {
			rhythmView.pointer = notes[notePos];

		}
		rhythmView.postInvalidate();
	}

	/**
	 * An index outside the list throws; the Pd receiver's catch absorbs it.
	 */
	public void pointerNoteCircle(ArrayList<ArcView> notes, int notePos) {
			rhythmView.pointer = notes.get(notePos);
			
		rhythmView.postInvalidate();
	}

	public void setScoreListener(ChangeScoreListener scoreListener) {
		this.scoreListener = scoreListener;
	}

	@Override
	public synchronized void onActivityResult(final int requestCode,
			int resultCode, final Intent data) {
		// The file dialog's result code, not the request code, selects save or load. Backing out
		// of the dialog gives no data.
		if (data == null) {
			return;
		}
		// RESULT_PATH is the path the file dialog returned. The same path is used to save or to
		// load, depending on the result code.
		String filePath = data.getStringExtra("RESULT_PATH");

		// The zoom is reset before the notes are converted, so the view is back in its centre
		// state when its size and note positions are read.
		if (resultCode == REQUEST_SAVE) {
			restoreZoom();

			String content = convertDataToFile(current_notes);
			saveFileWithContent(filePath, content);
		} else if (resultCode == REQUEST_LOAD) {
			// Only .bc files are loaded; any other name shows the invalid-file toast.
			if (filePath.endsWith(".bc")) {
				openRhythmDataFile(filePath);
			} else {
				Toast.makeText(myContext,
						myContext.getString(R.string.invalid_file), Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * The file dialog opens at the root of external storage and allows directories to be chosen.
	 * When storage is not mounted as writable, only the toast is shown.
	 */
	private void menuSaveRhythmFile() {
		if (isExternalStorageWritable()) {

			Intent intent = new Intent(getBaseContext(), FileDialog.class);
			intent.putExtra("START_PATH", Environment
					.getExternalStorageDirectory().getPath());
			intent.putExtra("CAN_SELECT_DIR", true);

			startActivityForResult(intent, 2040);
		} else {
			Toast.makeText(myContext,
					myContext.getString(R.string.no_external_storage), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Puts all four zoom corners back to the unzoomed state: the zoom-in image, visible, and the
	 * view at CENTER.
	 */
	private void restoreZoom(){
		isZoom = false;
		rhythmView.zoomQuarterCirlce(ZoomQuarter.CENTER);
		zoomCornerUpLeft.setImageResource(R.drawable.zoom_in);
		zoomCornerUpRight.setImageResource(R.drawable.zoom_in);
		zoomCornerDownLeft.setImageResource(R.drawable.zoom_in);
		zoomCornerDownRight.setImageResource(R.drawable.zoom_in);
		zoomCornerUpLeft.setVisibility(ImageButton.VISIBLE);
		zoomCornerUpRight.setVisibility(ImageButton.VISIBLE);
		zoomCornerDownLeft.setVisibility(ImageButton.VISIBLE);
		zoomCornerDownRight.setVisibility(ImageButton.VISIBLE);
	}
	
	/**
	 * Reading and parsing happen in the background, and the UI work happens after. On success the
	 * circle is rebuilt for the loaded signature and each saved note is replayed as a tap or a
	 * fling, so the view's own listener recreates the notes and the score.
	 */
	private void openRhythmDataFile(final String filePath) {
		
		new AsyncTask<Void, Void, SaveData>() {

			ProgressDialog progress;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Indeterminate progress dialog; it is dismissed in onPostExecute whether or not
				// the load succeeded.
				progress = ProgressDialog.show(myContext, "dialog title", "dialog message", true);
			}
			
			@Override
			protected SaveData doInBackground(final Void... arg0) {
				SaveData fileData = new SaveData();
				try {
					String content = loadFileWithContent(filePath);
					fileData = convertFileToData(content);
					// The fields are assigned on the background thread, before signatureChange
					// runs, so the rebuild and the Pd messages use the loaded unit and bpm.
					signature = fileData.signature;
					puntillo = fileData.puntillo;
					tempo = fileData.tempoUnit;
					unit = fileData.unit;
					bpm = fileData.bpm;

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including one raised while reading fields from a parse that
					// produced no object, ends here and turns onPostExecute into a plain dialog
					// dismissal.
					fileData = null;
				}
				return fileData;
			}

			@Override
			protected void onPostExecute(SaveData fileData) {
				super.onPostExecute(fileData);
				if(fileData != null){
					// Rebuilds the circle and sends the new signature, so the replayed gestures
					// land on a view of the right shape.
					signatureChange();
					loadTempoUnit();
					// Definir factores de offset en x y en y.
					final int width = rhythmView._width;
					final int height = rhythmView._height;
					final int saveWidth = fileData.width;
					final int saveHeigth = fileData.height;
					// Shifts saved positions by half the size difference so they are centred in
					// this view. Example: saved width 600 and current width 800 gives +100 on x, and
					// saved width 800 and current width 600 gives -100.
					final int xFactor = (width - saveWidth) / 2;
					// The same centring applies to y: saved height 1000 and current height 900
					// give -50.
					final int yFactor = (height - saveHeigth) / 2;
					
					// Starts from an empty selection so that replayed taps add notes rather than
					// toggling existing ones.
					rhythmView.selectNotas = new ArrayList<ArcView>();
					
					for (int i = 0; i < fileData.noteData.size(); i++) {
						NoteData noteData = fileData.noteData.get(i);
						// Each note's sound and triplet flag are set before its gesture, because
						// the tap and fling listener stamps currentSound and the tresillo toggle
						// onto the arc.
						currentSound = noteData.sound;
						tresillo = noteData.tresillo;
						if (noteData.fling) {
							rhythmView.onFling(noteData.flingPointA.x + xFactor,
									noteData.flingPointA.y + yFactor,
									noteData.flingPointB.x + xFactor,
									noteData.flingPointB.y + yFactor);
						} else {
							rhythmView.onTap(noteData.position.x + xFactor,
									noteData.position.y + yFactor);
						}
					}
					
					// Actualizar los íconos en el botón de instrumento y tresillo.
					currentSound = NoteSound.BELL;
					// The toggles are put back to their defaults after the replay, so the icons
					// match the state used for the next note.
					instrumentButton.setImageResource(R.drawable.bell_red);
					tresillo = false;
					tresilloButton.setImageResource(R.drawable.tresillo);

					// Updating the current BPM in the text text_tempo.
					tempoText.setText(String.format("%s bpm", bpm));
				} 
				progress.dismiss();

			}

		}.execute();
	}

	/**
	 * Records the meter fields, the view size and, for each sounding note, either its two fling
	 * points or a copy of its tap position, then serializes them with Gson. Rest entries are
	 * skipped, since untouched slices come back as rests on load. Enums are written by name, for
	 * example "signature":"FOUR_FOUR".
	 */
	private String convertDataToFile(ArrayList<ArcView> notes) {
		SaveData fileData = new SaveData();
		fileData.signature = signature;
		fileData.puntillo = puntillo;
		fileData.tempoUnit = tempo;
		fileData.unit = unit;
		fileData.bpm = bpm;
		fileData.width = rhythmView._width;
		fileData.height = rhythmView._height;

		ArrayList<NoteData> data = new ArrayList<NoteData>();

		for (ArcView note : notes) {
			if (!note.toneSound.equals(NoteSound.REST)) {
				NoteData noteData = new NoteData();
				// A fling note keeps its two gesture points, and a tap note keeps the point where
				// its tone was drawn, matching the two replay paths in openRhythmDataFile.
				if (note.fling) {
					noteData.flingPointA = note.flingPointA;
					noteData.flingPointB = note.flingPointB;
				} else {
					PointF point = new PointF();
					point.set(note.TonePosition.x, note.TonePosition.y);
					noteData.position = point;
				}
				noteData.fling = note.fling;
				noteData.sound = note.toneSound;
				noteData.tresillo = note.tresillo;
				data.add(noteData);
			}
		}
		fileData.noteData = data;
		Gson gson = new Gson();
		String content = gson.toJson(fileData);
		return content;
	}

	/**
	 * Parses the JSON back into SaveData through a TypeToken for that class.
	 */
	private SaveData convertFileToData(String content) {
		Gson gson = new Gson();
		Type listType = new TypeToken<SaveData>() {
		}.getType();

		SaveData fileData = gson.fromJson(content, listType);

		return fileData;
	}

	/**
	 * Reads the file line by line and adds a newline after each line, the last one included. On an
	 * IOException it prints the trace and returns an empty string.
	 */
	private String loadFileWithContent(String filePath) {
		String content = new String();
		try {
			StringBuilder contentFile = new StringBuilder();
			File file = new File(filePath);
			FileReader fileReader = new FileReader(file);
			// Try-with-resources closes the BufferedReader, which closes the FileReader it wraps.
			try (BufferedReader br = new BufferedReader(fileReader)) {
				String line;

				while ((line = br.readLine()) != null) {
					contentFile.append(line);
					contentFile.append('\n');
				}

				content = contentFile.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return content;
	}

	/**
	 * Adds a .bc extension when it is missing, so "/storage/beat" becomes "/storage/beat.bc" while
	 * "/storage/beat.bc" is kept, and the FileWriter, opened without append, replaces any existing
	 * file. On an IOException a save-failed toast is shown.
	 */
	private void saveFileWithContent(String path, String content) {
		try {

			String fileName = new String();

			if (path.endsWith(".bc")) {
				fileName = path;
			} else {
				fileName = String.format("%s.bc", path);
			}

			File file = new File(fileName);
			try (FileWriter writer = new FileWriter(file, false)) {
				writer.append(content);
				writer.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(myContext, myContext.getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * One saved note. openRhythmDataFile reads fling to decide whether position or the two fling
	 * points are replayed, and restores sound and tresillo before the gesture.
	 */
	class NoteData {
		// Contiene toda la información relacionada con la nota
		// En el caso del posible fling, existen 2 puntos de referencia.
		boolean fling;
		PointF flingPointA;
		PointF flingPointB;

		// En caso de ser una nota normal, tenemos el tipo, la posición x y la y
		NoteSound sound;
		PointF position;

		boolean tresillo;
	}

	/**
	 * Top-level saved object, filled by convertDataToFile and read back in openRhythmDataFile.
	 */
	class SaveData {
		Signature signature;
		TempoUnit tempoUnit;
		int unit;
		boolean puntillo;
		int bpm;

		/**
		 * View size at save time; on load, half the difference from the current size shifts every
		 * saved point.
		 */
		int width;
		int height;

		ArrayList<NoteData> noteData;
	}

	/**
	 * Writes the score text to score.txt in the app's private files directory. MODE_PRIVATE
	 * replaces any earlier contents.
	 */
	private void createInternalScore(String content) {
		boolean fileExist = false;
		String fileName = "score.txt";

		File file = new File(fileName);

		// The existence test resolves the relative name against the process working directory, not
		// the files directory that openFileOutput writes to.
		fileExist = file.exists();

		if (!fileExist) {
			try {
				FileOutputStream fos = myContext.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				fos.write(content.getBytes());
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * True only when storage is mounted read-write; a read-only mount gives false.
	 */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/* Checks if external storage is available to at least read */
	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Shows the signature list. A choice stops playback, sets the signature, a quarter-note tempo,
	 * the dotted flag and the beats per measure, rebuilds the circle and listener, and refreshes
	 * the icons and unit labels. It then notifies onChangeSignature so the patch and the score
	 * follow.
	 */
	private void menuSignatureType() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_compas_title);
		builder.setItems(R.array.compas_types,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Playback stops first, so the patch is not left playing a score built for
						// the circle about to be replaced.
						if (isPlay) {
							isPlay = false;
							playButton.setImageResource(R.drawable.play);
							stopPlay();
						}

						// The case numbers follow the item order of the compas_types array.
						// Compound meters count dotted beats, so 6/8 uses unit 2, 9/8 uses 3 and
						// 12/8 uses 4.
						switch (which) {
						case 0: // 2/4
							RhythmCircleActivity.this.signature = Signature.TWO_FOUR;
							RhythmCircleActivity.this.tempo = TempoUnit.NEGRA;
							RhythmCircleActivity.this.puntillo = false;
							RhythmCircleActivity.this.unit = 2;
							rhythmCircleConfiguration();
							scoreListenerConfiguration();
							tempoIcon.setImageResource(R.drawable.negra);
							signatureButton.setImageResource(R.drawable.compas_two_four);
							current_compas_unit = myContext.getResources().getStringArray(R.array.compas_unit);
							break;

						case 1: // 3/4
							RhythmCircleActivity.this.signature = Signature.THREE_FOUR;
							RhythmCircleActivity.this.tempo = TempoUnit.NEGRA;
							RhythmCircleActivity.this.puntillo = false;
							RhythmCircleActivity.this.unit = 3;
							rhythmCircleConfiguration();
							scoreListenerConfiguration();
							tempoIcon.setImageResource(R.drawable.negra);
							signatureButton.setImageResource(R.drawable.compas_three_four);
							current_compas_unit = myContext.getResources().getStringArray(R.array.compas_unit);
							break;

						case 2: // 4/4
							RhythmCircleActivity.this.signature = Signature.FOUR_FOUR;
							RhythmCircleActivity.this.tempo = TempoUnit.NEGRA;
							RhythmCircleActivity.this.puntillo = false;
							RhythmCircleActivity.this.unit = 4;
							rhythmCircleConfiguration();
							scoreListenerConfiguration();
							tempoIcon.setImageResource(R.drawable.negra);
							signatureButton.setImageResource(R.drawable.compas_four_four);
							current_compas_unit = myContext.getResources().getStringArray(R.array.compas_unit);
							break;

						case 3: // 5/4
							RhythmCircleActivity.this.signature = Signature.FIVE_FOUR;
							RhythmCircleActivity.this.tempo = TempoUnit.NEGRA;
							RhythmCircleActivity.this.puntillo = false;
							RhythmCircleActivity.this.unit = 5;
							rhythmCircleConfiguration();
							scoreListenerConfiguration();
							tempoIcon.setImageResource(R.drawable.negra);
							signatureButton.setImageResource(R.drawable.compas_five_four);
							current_compas_unit = myContext.getResources().getStringArray(R.array.compas_unit);
							break;
							
						case 4: // 6/8
							RhythmCircleActivity.this.signature = Signature.SIX_EIGTH;
							RhythmCircleActivity.this.tempo = TempoUnit.NEGRA;
							rhythmCircleConfiguration();
							scoreListenerConfiguration();
							// Set after the rebuild here, unlike the other cases;
							// rhythmCircleConfiguration reads neither field, so the outcome is the
							// same.
							RhythmCircleActivity.this.puntillo = true;
							RhythmCircleActivity.this.unit = 2;
							tempoIcon.setImageResource(R.drawable.negra_puntillo);
							signatureButton.setImageResource(R.drawable.compas_six_eight);
							current_compas_unit = myContext.getResources().getStringArray(R.array.especial_compas_unit);
							break;

						case 5: // 9/8
							RhythmCircleActivity.this.signature = Signature.NINE_EIGTH;
							RhythmCircleActivity.this.tempo = TempoUnit.NEGRA;
							RhythmCircleActivity.this.puntillo = true;
							RhythmCircleActivity.this.unit = 3;
							rhythmCircleConfiguration();
							scoreListenerConfiguration();
							tempoIcon.setImageResource(R.drawable.negra_puntillo);
							signatureButton.setImageResource(R.drawable.compas_nine_eight);
							current_compas_unit = myContext.getResources().getStringArray(R.array.especial_compas_unit);
							break;

						case 6: // 12/8
							RhythmCircleActivity.this.signature = Signature.TWELVE_EIGTH;
							RhythmCircleActivity.this.tempo = TempoUnit.NEGRA;
							RhythmCircleActivity.this.puntillo = true;
							RhythmCircleActivity.this.unit = 4;
							rhythmCircleConfiguration();
							scoreListenerConfiguration();
							tempoIcon.setImageResource(R.drawable.negra_puntillo);
							signatureButton.setImageResource(R.drawable.compas_tweelve_eight);
							current_compas_unit = myContext.getResources().getStringArray(R.array.especial_compas_unit);
							break;

						default:
							break;
						}

						// Runs after the switch, so the beats per measure and the interval are
						// sent using the new view's negras.
						if (scoreListener != null) {
							scoreListener.onChangeSignature();
						}
					}
				});

		builder.show();

	}
	
	/**
	 * Shows the icon for the loaded tempo unit; tempos without a case, such as REDONDA and BLANCA,
	 * leave the icon as it was.
	 */
	private void loadTempoUnit(){
		switch (tempo) {
		case NEGRA:
			tempoIcon.setImageResource(R.drawable.negra);
			break;

		case CORCHEA:
			tempoIcon.setImageResource(R.drawable.negra_corchea);
			break;

		case SEMICORCHEA:
			tempoIcon.setImageResource(R.drawable.negra_semicorchea);
			break;

		case FUSA:
			tempoIcon.setImageResource(R.drawable.negra_fusa);
			break;

		case SEMIFUSA:
			tempoIcon.setImageResource(R.drawable.negra_semifusa);
			break;

		case NEGRA_PUNTILLO:
			tempoIcon.setImageResource(R.drawable.negra_puntillo);
			break;

		default:
			break;
		}
	}
	/**
	 * Applies an already-set signature, as after a file load. Unlike the menu, it keeps the loaded
	 * tempo and unit and changes only the dotted flag, the circle and the icons before notifying
	 * the listener.
	 */
	private void signatureChange(){
		
		if (isPlay) {
			isPlay = false;
			playButton.setImageResource(R.drawable.play);
			stopPlay();
		}

		switch (signature) {
		case TWO_FOUR: // 2/4
			puntillo = false;
			rhythmCircleConfiguration();
			scoreListenerConfiguration();
			tempoIcon.setImageResource(R.drawable.negra);
			signatureButton.setImageResource(R.drawable.compas_two_four);
			current_compas_unit = myContext.getResources().getStringArray(R.array.compas_unit);
			break;

		case THREE_FOUR: // 3/4
			puntillo = false;
			rhythmCircleConfiguration();
			scoreListenerConfiguration();
			tempoIcon.setImageResource(R.drawable.negra);
			signatureButton.setImageResource(R.drawable.compas_three_four);
			current_compas_unit = myContext.getResources().getStringArray(R.array.compas_unit);
			break;

		case FOUR_FOUR: // 4/4
			puntillo = false;
			rhythmCircleConfiguration();
			scoreListenerConfiguration();
			tempoIcon.setImageResource(R.drawable.negra);
			signatureButton.setImageResource(R.drawable.compas_four_four);
			current_compas_unit = myContext.getResources().getStringArray(R.array.compas_unit);
			break;

		case FIVE_FOUR: // 5/4
			puntillo = false;
			rhythmCircleConfiguration();
			scoreListenerConfiguration();
			tempoIcon.setImageResource(R.drawable.negra);
			signatureButton.setImageResource(R.drawable.compas_five_four);
			current_compas_unit = myContext.getResources().getStringArray(R.array.compas_unit);
			break;
			
		// puntillo is set after the rebuild here; the rebuild does not read it, so the order makes
		// no difference.
		case SIX_EIGTH: // 6/8
			rhythmCircleConfiguration();
			scoreListenerConfiguration();
			puntillo = true;
			tempoIcon.setImageResource(R.drawable.negra_puntillo);
			signatureButton.setImageResource(R.drawable.compas_six_eight);
			current_compas_unit = myContext.getResources().getStringArray(R.array.especial_compas_unit);
			break;

		case NINE_EIGTH: // 9/8
			puntillo = true;
			rhythmCircleConfiguration();
			scoreListenerConfiguration();
			tempoIcon.setImageResource(R.drawable.negra_puntillo);
			signatureButton.setImageResource(R.drawable.compas_nine_eight);
			current_compas_unit = myContext.getResources().getStringArray(R.array.especial_compas_unit);
			break;

		case TWELVE_EIGTH: // 12/8
			puntillo = true;
			rhythmCircleConfiguration();
			scoreListenerConfiguration();
			tempoIcon.setImageResource(R.drawable.negra_puntillo);
			signatureButton.setImageResource(R.drawable.compas_tweelve_eight);
			current_compas_unit = myContext.getResources().getStringArray(R.array.especial_compas_unit);
			break;

		default:
			break;
		}

		if (scoreListener != null) {
			scoreListener.onChangeSignature();
		}
	}

	/**
	 * Picks the subdivision that counts as the beat. unit becomes the number of arcs of that size
	 * in the current circle, and onChangeSignature re-sends it together with the new metronome
	 * interval.
	 */
	private void menuTempoUnit() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_compas_unit_title);
		builder.setItems(current_compas_unit,
				new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int choice) {

								switch (choice) {
								case 0:
									// In 6/8, 9/8 and 12/8 the first choice is the dotted quarter;
									// in the simple meters it is the plain quarter.
									if(signature.equals(Signature.SIX_EIGTH) ||
									   signature.equals(Signature.TWELVE_EIGTH) ||
									   signature.equals(Signature.NINE_EIGTH)){
										tempoIcon.setImageResource(R.drawable.negra_puntillo);
										tempo = TempoUnit.NEGRA_PUNTILLO;
									}else{
										tempoIcon.setImageResource(R.drawable.negra);
										tempo = TempoUnit.NEGRA;
									}
									
									unit = rhythmView.negras.length;
									if (scoreListener != null) {
										scoreListener.onChangeSignature();
									}
									break;

								case 1:
									tempo = TempoUnit.CORCHEA;
									tempoIcon.setImageResource(R.drawable.negra_corchea);
									// Example: with eight corcheas and four negras, unit becomes 8
									// and the factor becomes 2, so at bpm 120 clicks come every
									// 250 ms.
									unit = rhythmView.corcheas.length;
									if (scoreListener != null) {
										scoreListener.onChangeSignature();
									}
									break;

								case 2:
									tempo = TempoUnit.SEMICORCHEA;
									tempoIcon.setImageResource(R.drawable.negra_semicorchea);
									unit = rhythmView.semicorcheas.length;
									if (scoreListener != null) {
										scoreListener.onChangeSignature();
									}
									break;

								case 3:
									tempo = TempoUnit.FUSA;
									tempoIcon.setImageResource(R.drawable.negra_fusa);
									unit = rhythmView.fusas.length;
									if (scoreListener != null) {
										scoreListener.onChangeSignature();
									}
									break;

								case 4:
									tempo = TempoUnit.SEMIFUSA;
									tempoIcon.setImageResource(R.drawable.negra_semifusa);
									unit = rhythmView.semifusas.length;
									if (scoreListener != null) {
										scoreListener.onChangeSignature();
									}
									break;

								default:
									break;

								}

					}
		});

		builder.show();
	}

	/**
	 * Changes only the sound for notes placed from now on; notes already on the circle keep their
	 * own sound. The case numbers follow the item order of instrument_types.
	 */
	private void menuInstrumentType() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_instrument_title);
		builder.setItems(R.array.instrument_types,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int choice) {

						switch (choice) {
						case 0: // Set the current sound to BELL.
							currentSound = NoteSound.BELL;
							instrumentButton.setImageResource(R.drawable.bell_red);

							break;

						case 1: // Set the current sound to CLAP.
							currentSound = NoteSound.CLAP;
							instrumentButton.setImageResource(R.drawable.clap_red);

							break;

						case 2: // Set the current sound to TOMBOURINE.
							currentSound = NoteSound.TOMBOURINE;
							instrumentButton.setImageResource(R.drawable.tombourine_red);
							break;

						case 3: // Set the current sound to SNARE.
							currentSound = NoteSound.SNARE;
							instrumentButton.setImageResource(R.drawable.snare_red);
							break;
							
						case 4: // Set the current sound to KICK.
							currentSound = NoteSound.KICK;
							instrumentButton.setImageResource(R.drawable.kick_red);
							break;
							
						case 5: // Set the current sound to CLOSED_HAT.
							currentSound = NoteSound.CLOSED_HAT;
							instrumentButton.setImageResource(R.drawable.closed_hat_red);
							break;

						default:
							break;
						}

					}
				});

		builder.show();
	}

	private void rateApplication() {
		final String appName = "com.gardevel.bcomposer.rhythm";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + appName));
		startActivity(intent);
	}

	/**
	 * Starts the tour screen as a new activity on top of this one.
	 */
	private void openTour() {
		Intent tourIntent = new Intent();
		tourIntent.setClass(myContext, NavigationTourActivity.class);
		myContext.startActivity(tourIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_rhythm_view, menu);
		// Kept so the show and hide panel choice can change its own title.
		showPanelItem = menu.findItem(R.id.itemShowPanel);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.itemInstrument:
			menuInstrumentType();
			break; // ImageButton with sounds.

		case R.id.itemUnit:
			menuTempoUnit();
			break; // ImageButton with tempos.

		case R.id.itemSignature:
			menuSignatureType();
			break; // ImageButton with signatures.

		case R.id.itemShowPanel:
			// Switches the panel and relabels the item to offer the opposite action next time.
			if (isNotePanelOpen) {
				showPanelItem.setTitle(myContext.getString(R.string.show_panel_title));
				isNotePanelOpen = false;
				selectNotaContainer.setVisibility(LinearLayout.GONE);
			} else {
				showPanelItem.setTitle(myContext.getString(R.string.hide_panel_title));
				isNotePanelOpen = true;
				selectNotaContainer.setVisibility(LinearLayout.VISIBLE);
			}
			break;

		case R.id.itemFile:
			menuSaveRhythmFile();
			break;

		case R.id.itemTour:
			openTour();
			break;

		case R.id.itemRate:
			rateApplication();
			break;

		// Items without a case go to the default handling; every handled item returns true.
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Stops and rewinds playback before closing, so the patch is not left playing.
	 */
	@Override
	public void onBackPressed() {
		if (isPlay) {
			isPlay = false;
			playButton.setImageResource(R.drawable.play);
			stopPlay();
		}
		this.finish();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Pd audio runs only while the activity is started; onStop stops it before the superclass
        // call.
        PdAudio.startAudio(this);
    }
	
	@Override
	protected void onStop() {
		PdAudio.stopAudio();
		super.onStop();
	}
	
	/**
	 * The banner is destroyed first, then the Pd audio and core are released. No PdBase call can
	 * be made after cleanup.
	 */
	@Override
	protected void onDestroy() {
		adView.destroy();
		cleanup();
		super.onDestroy();
	}
	
	 private void cleanup() {
        PdAudio.release();
        PdBase.release();
	 }

}
