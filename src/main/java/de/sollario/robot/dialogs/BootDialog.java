/*
 * Builds the image-install dialog for a Boot. When any installation is active, it only shows a
 * message with an OK button. Otherwise it inflates dialog_install and adds one radio button per
 * boot object, tagged with that object. It then lets refreshBootDialog rebuild the distribution,
 * architecture and language groups and toggle optional sections whenever the selection changes. On
 * OK, the checked tags, the hostname text and, for Linux, the checked authorized keys are packed
 * into a BootDialogResult and passed to IDialogSuccess.
 */
package de.sollario.robot.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.sollario.robot.R;
import de.sollario.robot.classes.BootDialogResult;
import de.sollario.robot.client.objects.Boot;
import de.sollario.robot.client.objects.Linux;
import de.sollario.robot.interfaces.IBootObject;
import de.sollario.robot.interfaces.IDialog;
import de.sollario.robot.interfaces.IDialogSuccess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BootDialog implements IDialog
{
	private Context _context;
	private AlertDialog.Builder _alertDialogBuilder;
	private IDialogSuccess _iDialogSuccess;
	/**
	 * Set only in the branch with no active installation. refreshBootDialog and the OK handler
	 * depend on it being non-null.
	 */
	private View _view;
	private Boot _boot;
	
	/*
	 * Constructor
	 */
	public BootDialog(Context context, IDialogSuccess iDialogSuccess, Boot boot) 
	{
		_context = context;
		_iDialogSuccess = iDialogSuccess;
		
		_boot = boot;
		
		_alertDialogBuilder = new AlertDialog.Builder(_context);

		// Einstellen des Titels
		_alertDialogBuilder.setTitle(_context.getString(R.string.install_image));
		
		// With an installation already running, the dialog carries only a message and an OK
		// button, and no view is inflated.
		if(boot.isAnyActive())
		{
			_alertDialogBuilder.setMessage(R.string.installation_ongoing);
			    
			_alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton(_context.getString(R.string.ok),new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int id) 
				{
					dialog.cancel();
				}
			});
		}
		else
		{
			// Inflated without a parent because the builder attaches it as the dialog's content
			// view.
			LayoutInflater li = LayoutInflater.from(context);
			_view = li.inflate(R.layout.dialog_install, null);
			
			_alertDialogBuilder.setView(_view);
			
			final RadioGroup radioGroup = _view.findViewById(R.id.radio_group_boot);
			// The listener is registered before the buttons exist. Checking the first button
			// further down therefore already triggers a refresh.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
			{
	            public void onCheckedChanged(RadioGroup rGroup, int checkedId) 
	            {
	            	RadioButton checkedRadioButton = rGroup.findViewById(checkedId);
	            	// The guard restricts refreshes to a button that has become checked.
	            	if(checkedRadioButton.isChecked())
	            		refreshBootDialog((IBootObject)checkedRadioButton.getTag());
	            }
	        });
			
			List<IBootObject> bootObjects = boot.getObjects();
			for (IBootObject bootObject : bootObjects) 
			{
				// The enum name is the fallback label. Types not matched below keep it.
				String label = bootObject.getType().name();
				
	            switch (bootObject.getType()) 
	            {
				case LINUX:
					label = _context.getString(R.string.linux);
					break;
				case VNC:
					label = _context.getString(R.string.vnc);
					break;
				case WINDOWS:
					label = _context.getString(R.string.windows);
					break;
				case PLESK:
					label = _context.getString(R.string.plesk);
					break;
				case CPANEL:
					label = _context.getString(R.string.cpanel);
					break;
				}
	            
	            // The builder's context is used, so the buttons pick up the dialog's theme.
	            final RadioButton radio = new RadioButton(_alertDialogBuilder.getContext());
	            radio.setText(label);
	            // The tag carries the boot object itself. The change listener and the OK handler
	            // read it back from here.
	            radio.setTag(bootObject);
	            radioGroup.addView(radio);
			}
			
			// set selected
			RadioButton radioButton0 = (RadioButton)radioGroup.getChildAt(0);
			radioButton0.setChecked(true);
			
			// hide radio buttons
			if(bootObjects.size() == 1)
			{
				View layoutBoot = _view.findViewById(R.id.linear_layout_boot);
				layoutBoot.setVisibility(View.GONE);
			}
			
			// This explicit refresh repeats the one already triggered by setChecked. It is
			// harmless because refreshBootDialog rebuilds every group from scratch.
			refreshBootDialog((IBootObject)radioButton0.getTag());
			
			// Setup a dialog window
			_alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton(_context.getString(R.string.ok),new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int id) 
				{
					// result object
					IBootObject bootObject = (IBootObject)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()).getTag();
								
					RadioGroup radioGroupDist = _view.findViewById(R.id.radio_group_dist);
					RadioGroup radioGroupArch = _view.findViewById(R.id.radio_group_arch);
					RadioGroup radioGroupLang = _view.findViewById(R.id.radio_group_lang);
					
					// A group without a choice gives null, or 0 for the architecture.
					String dist = radioGroupDist.getChildCount() > 0 ? (String)radioGroupDist.findViewById(radioGroupDist.getCheckedRadioButtonId()).getTag() : null;
					// The architecture tag was stored as a boxed Integer, so the cast unboxes it.
					int arch = radioGroupArch.getChildCount() > 0 ? (int)radioGroupArch.findViewById(radioGroupArch.getCheckedRadioButtonId()).getTag() : 0;
					String lang = radioGroupLang.getChildCount() > 0 ? (String)radioGroupLang.findViewById(radioGroupLang.getCheckedRadioButtonId()).getTag() : null;
					
					EditText editTextHostname = _view.findViewById(R.id.edit_text_hostname);
					// The text is read even when the hostname row is hidden. For types other than
					// Plesk and cPanel, whatever the field holds is still passed along.
					String hostname = editTextHostname.getText().toString();
					
					BootDialogResult bootDialogResult = new BootDialogResult(bootObject.getType(), dist, arch, lang, hostname);
					
					if(bootObject.getType() == IBootObject.BootType.LINUX)
					{
						LinearLayout linearLayoutAuthorizedKeysHolder = _view.findViewById(R.id.linear_layout_authorized_keys_holder);
						
						// Checked keys are appended to the list obtained from the result object,
						// before that object is handed to onSuccess.
						List<String> authorizedKeys = bootDialogResult.getAuthorizedKeys();
						
						int children = linearLayoutAuthorizedKeysHolder.getChildCount();
						for(int i=0;i<children;++i)
						{
						    View nextChild = linearLayoutAuthorizedKeysHolder.getChildAt(i);
						    
						    // Only CheckBox children are considered. Each one's tag holds the key
						    // text set in refreshBootDialog.
						    if(nextChild instanceof CheckBox)
						    {
						    	CheckBox checkBox = (CheckBox)nextChild;
						    	
						    	if(checkBox.isChecked()) 
						    		authorizedKeys.add((String)checkBox.getTag());
						    }
						}
					}
					
					_iDialogSuccess.onSuccess(dialog, id, bootDialogResult);
				}
			  })
			.setNegativeButton(_context.getString(R.string.cancel),new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int id) 
				{
					dialog.cancel();
				}
		    })
		    .setOnKeyListener(new DialogInterface.OnKeyListener() 
		    {
		    	// Back cancels explicitly because setCancelable(false) would otherwise block it.
		    	// Returning false leaves the event unconsumed.
		    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
		    	{
		    		if (keyCode == KeyEvent.KEYCODE_BACK) dialog.cancel();
		    		return false;
		    	}
		    });
		}
	}
	
	/*
	 * Factory Method
	 */
	public static BootDialog Create(Context context, IDialogSuccess iDialogSuccess, Boot boot)
	{
		// Builds the dialog and shows it at once. The instance is returned so the caller may show
		// it again.
		BootDialog bootDialog = new BootDialog(context, iDialogSuccess, boot);
		bootDialog.show();
		return bootDialog;
	}

	/*
	 * OnChange Handler
	 */
	private void refreshBootDialog(IBootObject bootObject)
	{
		final RadioGroup radioGroupDist = _view.findViewById(R.id.radio_group_dist);
		final RadioGroup radioGroupArch = _view.findViewById(R.id.radio_group_arch);
		final RadioGroup radioGroupLang = _view.findViewById(R.id.radio_group_lang);
		
		// Each entry of R.array.languages is split on ';' into code and label, so an entry
		// "xx;Label" maps "xx" to "Label". An entry without ';' would make split[1] throw.
		Map<String, String> languages = new HashMap<String, String>();
		for (String lang : _context.getResources().getStringArray(R.array.languages))
		{
			String[] split = lang.split(";");
			languages.put(split[0], split[1]);
		}
		
		// Refresh runs on every selection change. Without clearing, options from the previously
		// selected boot object would pile up.
		radioGroupDist.removeAllViews();
		radioGroupArch.removeAllViews();
		radioGroupLang.removeAllViews();
		
		for (String dist : bootObject.getDist()) 
		{
			final RadioButton radioDist = new RadioButton(_alertDialogBuilder.getContext());
			radioDist.setText(dist);
			radioDist.setTag(dist);
			
			radioGroupDist.addView(radioDist);
		}
		
		for (int arch : bootObject.getArch()) 
		{
			final RadioButton radioArch = new RadioButton(_alertDialogBuilder.getContext());
			
			// The %arch% placeholder in the architecture string is replaced by the number. For
			// example, arch 64 puts "64" where %arch% stood.
			String label = _context.getString(R.string.architecture)
					.replace("%arch%", ((Integer)arch).toString());
			
			radioArch.setText(label);
			radioArch.setTag(arch);
			
			radioGroupArch.addView(radioArch);
		}
		
		for (String lang : bootObject.getLang()) 
		{
			// A code missing from the language table is shown as the raw code.
			String langLabel = languages.get(lang);
			if(langLabel == null)
				langLabel = lang;
			
			final RadioButton radioLang = new RadioButton(_alertDialogBuilder.getContext());
			radioLang.setText(langLabel);
			radioLang.setTag(lang);
			
			radioGroupLang.addView(radioLang);
		}
		
		if(bootObject.getType() == IBootObject.BootType.LINUX)
		{
			// The cast relies on every object whose type is LINUX being a Linux instance.
			Linux linux = (Linux)bootObject;
			
			if(linux.getAuthorizedKey().size() == 0)
			{
				_view.findViewById(R.id.linear_layout_authorized_keys).setVisibility(View.GONE);
			}
			else
			{
				_view.findViewById(R.id.linear_layout_authorized_keys).setVisibility(View.VISIBLE);
				
				LinearLayout authorizedKeyLinearLayout = _view.findViewById(R.id.linear_layout_authorized_keys_holder);
				// The holder is cleared so that switching back to Linux does not duplicate the key
				// checkboxes.
				authorizedKeyLinearLayout.removeAllViews();
					
				for (String authorizedKey : linux.getAuthorizedKey()) 
				{
					final CheckBox checkBox = new CheckBox(_alertDialogBuilder.getContext());
					checkBox.setText(authorizedKey);
					checkBox.setTag(authorizedKey);
					
					authorizedKeyLinearLayout.addView(checkBox);
				}
			}
		}
		else
			_view.findViewById(R.id.linear_layout_authorized_keys).setVisibility(View.GONE);
		
		// The hostname row is shown only for the Plesk and cPanel types.
		if(bootObject.getType() == IBootObject.BootType.PLESK || bootObject.getType() == IBootObject.BootType.CPANEL)
			_view.findViewById(R.id.linear_layout_hostname).setVisibility(View.VISIBLE);
		else
			_view.findViewById(R.id.linear_layout_hostname).setVisibility(View.GONE);
		
		// A section is visible only with more than one option. A single option stays hidden but is
		// still checked below and read on OK.
		_view.findViewById(R.id.linear_layout_dist).setVisibility(bootObject.getDist().size() > 1? View.VISIBLE: View.GONE);
		_view.findViewById(R.id.linear_layout_arch).setVisibility(bootObject.getArch().size() > 1? View.VISIBLE: View.GONE);
		_view.findViewById(R.id.linear_layout_lang).setVisibility(bootObject.getLang().size() > 1? View.VISIBLE: View.GONE);
		
		// set all to default; an empty list leaves its group without a choice
		if(radioGroupDist.getChildCount() > 0) ((RadioButton)radioGroupDist.getChildAt(0)).setChecked(true);
		if(radioGroupArch.getChildCount() > 0) ((RadioButton)radioGroupArch.getChildAt(0)).setChecked(true);
		if(radioGroupLang.getChildCount() > 0) ((RadioButton)radioGroupLang.getChildAt(0)).setChecked(true);
	}

	@Override
	public void show()
	{
		// Every call creates a new AlertDialog from the same builder.
		AlertDialog alertDialog = _alertDialogBuilder.create();
		alertDialog.show();
	}
}
