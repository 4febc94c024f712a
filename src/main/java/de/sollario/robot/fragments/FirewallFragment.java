/*
 * Edits a server's firewall: a draggable list of rules, switches for the firewall status and the
 * whitelist flag, a button that adds a rule, and a spinner of templates. Every action follows one
 * pattern: change the shared _firewall in place, post the whole firewall through
 * RobotClient.postFirewall, then poll with waitUntilCompleted until the status leaves "in
 * process". If the post or a poll fails, the error callback undoes the local change and then calls
 * the response's own error handling. A failed poll is routed into that same error method, so both
 * kinds of failure share one rollback path. Because each post sends the full rule list, the order
 * of rules in _firewall is the order sent to the server.
 */
package de.sollario.robot.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.woxthebox.draglistview.DragListView;

import de.sollario.robot.R;
import de.sollario.robot.adapters.ListFirewallAdapter;
import de.sollario.robot.adapters.SpinnerFirewallTemplateAdapter;
import de.sollario.robot.classes.RobotFragment;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Firewall;
import de.sollario.robot.client.objects.Rule;
import de.sollario.robot.client.objects.ServerDetailed;
import de.sollario.robot.client.objects.Template;
import de.sollario.robot.client.response.RobotResponse;
import de.sollario.robot.dialogs.FirewallRuleDeleteDialog;
import de.sollario.robot.dialogs.FirewallRuleDialog;
import de.sollario.robot.dialogs.FirewallTemplateDialog;
import de.sollario.robot.interfaces.IDialogSuccess;
import de.sollario.robot.interfaces.IFirewallListItemListener;
import de.sollario.robot.interfaces.IFirewallSuccess;

import org.json.JSONObject;

public class FirewallFragment extends RobotFragment {
    private View _view;
    private ServerDetailed _serverDetailed;
    /**
     * The working copy that every action edits before posting. The list adapters read it, and the
     * error callbacks roll it back.
     */
    private Firewall _firewall;
    private Spinner _spinnerTemplate;
    private FloatingActionButton _floatingActionButtonFirewall;
    private ListFirewallAdapter _listFirewallAdapter;
    private DragListView _listViewFirewall;
    /**
     * One listener shared by every list adapter built here, so rebuilt adapters keep the same
     * delete, edit and click behaviour.
     */
    private IFirewallListItemListener _firewallListItemListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loader stays up until the end of onCreateView, or until the first polling ends when
        // the firewall is still "in process".
        showLoader(true);

        // Saved state takes priority over the arguments. On first creation the arguments must
        // carry both parcelables, because onCreateView reads from both without null checks.
        if (savedInstanceState != null) {
            _serverDetailed = savedInstanceState.getParcelable("serverDetailed");
            _firewall = savedInstanceState.getParcelable("firewall");
        } else {
            _serverDetailed = getArguments().getParcelable("serverDetailed");
            _firewall = getArguments().getParcelable("firewall");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Important!! Don't lose state
        super.onSaveInstanceState(savedInstanceState);

        // These keys must match the ones read in onCreate.
        savedInstanceState.putParcelable("serverDetailed", _serverDetailed);
        savedInstanceState.putParcelable("firewall", _firewall);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_firewall, container, false);

        // Set title with server number

        setTitle(getString(R.string.firewall) + " | #" + _serverDetailed.getServerNumber());

        _floatingActionButtonFirewall = _view.findViewById(R.id.floatingActionButtonFirewall);

        // Set listFirewallAdapter for listViewFirewall

        _listViewFirewall = _view.findViewById(R.id.listViewFirewall);

        // The callbacks pass the list adapter and the position, but delete only uses the rule and
        // looks up its index again itself.
        _firewallListItemListener = new IFirewallListItemListener() {
            @Override
            public void OnDelete(ListFirewallAdapter listFirewallAdapter, Rule rule, int position) {
                showDeleteDialog(rule);
            }

            @Override
            public void OnEdit(ListFirewallAdapter listFirewallAdapter, Rule rule, int position) {
                showEditDialog(rule, position);
            }

            @Override
            public void OnItemClick(View clickedView) {
                // The button slides down by its own height plus its bottom margin, for example 56
                // + 16 = 72 px, over 100 ms, and is then hidden. Three seconds later it is shown
                // again and slides back. Each click posts its own restore, so clicking several
                // times within 3 s queues several restores.
                final Handler handler = new Handler();
                final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) _floatingActionButtonFirewall.getLayoutParams();
                _floatingActionButtonFirewall.animate().setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        _floatingActionButtonFirewall.setVisibility(View.GONE);
                    }
                }).translationY(_floatingActionButtonFirewall.getHeight() + layoutParams.bottomMargin).setInterpolator(new LinearInterpolator()).start();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _floatingActionButtonFirewall.setVisibility(View.VISIBLE);
                        _floatingActionButtonFirewall.animate().setDuration(100).translationY(0).setInterpolator(new LinearInterpolator()).start();
                    }
                }, 3000);
            }
        };

        _listFirewallAdapter = new ListFirewallAdapter(
                getActivity(),
                _firewall,
                R.id.relativeLayoutListItemFirewall,
                _firewallListItemListener
        );

        _listViewFirewall.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }

            @Override
            public void onItemDragEnded(final int fromPosition, final int toPosition) {
                // A drop on the same place changes nothing, so nothing is posted.
                if (fromPosition == toPosition) return;

                showLoader(true);

                // A remove followed by an add moves one rule. For example, [A,B,C] moved from 0 to
                // 2 becomes [B,C] and then [B,C,A].
                _firewall.getRules().add(toPosition, _firewall.getRules().remove(fromPosition));

                RobotClient.getInstance().postFirewall(_serverDetailed.getServerIp(), _firewall, new RobotResponse<Firewall>(getActivity(), Firewall.class) {
                    @Override
                    public void finish(Firewall newFirewall) {
                        // A successful post only starts the change. The toast appears only once
                        // polling sees a settled status, and a polling failure calls this
                        // response's error, which undoes the move.
                        waitUntilCompleted(new IFirewallSuccess() {
                            @Override
                            public void run(Firewall firewall) {
                                toast(R.string.firewall_rule_moved);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                error(null);
                            }
                        });
                    }

                    @Override
                    public void error(JSONObject result) {
                        // Move back to start position

                        _firewall.getRules().add(fromPosition, _firewall.getRules().remove(toPosition));
                        // Removing at toPosition and inserting at fromPosition is the exact
                        // reverse of the move: [B,C,A] becomes [B,C] and then [A,B,C]. The list is
                        // then rebuilt so that it matches _firewall again.
                        _listFirewallAdapter = new ListFirewallAdapter(
                                getActivity(),
                                _firewall,
                                R.id.relativeLayoutListItemFirewall,
                                _firewallListItemListener
                        );
                        _listViewFirewall.setAdapter(_listFirewallAdapter, true);

                        // Error handling

                        super.error(result);
                    }
                });
            }
        });

        _listViewFirewall.setLayoutManager(new LinearLayoutManager(getActivity()));
        _listViewFirewall.setAdapter(_listFirewallAdapter, true);
        _listViewFirewall.setCanDragHorizontally(false);

        // Set status for switchFirewall

        final Switch switchFirewall = _view.findViewById(R.id.switchFirewall);
        // Only the exact status "active" checks the switch. "disabled" or "in process" leave it
        // unchecked.
        switchFirewall.setChecked(_firewall.getStatus().equals("active"));

        // A one-element array lets the anonymous callbacks change the flag. It is set just before
        // a programmatic setChecked, so the listener swallows that one event instead of posting
        // again.
        final Boolean[] isFirewallCheckProgrammatic = {false};
        switchFirewall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (isFirewallCheckProgrammatic[0]) {
                    isFirewallCheckProgrammatic[0] = false;
                    return;
                }

                showLoader(true);

                // The status changes locally first, because postFirewall sends the whole
                // _firewall.
                _firewall.setStatus(isChecked ? "active" : "disabled");

                RobotClient.getInstance().postFirewall(_serverDetailed.getServerIp(), _firewall, new RobotResponse<Firewall>(getActivity(), Firewall.class) {
                    @Override
                    public void finish(Firewall result) {
                        waitUntilCompleted(new IFirewallSuccess() {
                            @Override
                            public void run(Firewall firewall) {
                                toast(isChecked ? R.string.firewall_active : R.string.firewall_inactive);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                error(null);
                            }
                        });
                    }

                    @Override
                    public void error(JSONObject result) {
                        // The revert sets the opposite of what was asked. This assumes the switch
                        // matched the status before the tap.
                        _firewall.setStatus(isChecked ? "disabled" : "active");

                        // The switch currently shows isChecked, so setting !isChecked is a real
                        // change. It fires the listener exactly once, and that call clears the
                        // flag.
                        isFirewallCheckProgrammatic[0] = true;
                        switchFirewall.setChecked(!isChecked);

                        // Error handling

                        super.error(result);
                    }
                });
            }
        });

        // Set status for switchServices

        final Switch switchServices = _view.findViewById(R.id.switchServices);
        // The services switch mirrors the whitelist flag and uses the same post, poll and revert
        // pattern as the status switch.
        switchServices.setChecked(_firewall.isWhitelistHos());

        final Boolean[] isServicesCheckProgrammatic = {false};
        switchServices.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (isServicesCheckProgrammatic[0]) {
                    isServicesCheckProgrammatic[0] = false;
                    return;
                }

                showLoader(true);

                // The flag changes locally first so that the full firewall posted below carries
                // it.
                _firewall.setWhitelistHos(isChecked);

                RobotClient.getInstance().postFirewall(_serverDetailed.getServerIp(), _firewall, new RobotResponse<Firewall>(getActivity(), Firewall.class) {
                    @Override
                    public void finish(Firewall result) {
                        waitUntilCompleted(new IFirewallSuccess() {
                            @Override
                            public void run(Firewall firewall) {
                                toast(isChecked ? R.string.firewall_services_active : R.string.firewall_services_inactive);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                error(null);
                            }
                        });
                    }

                    @Override
                    public void error(JSONObject result) {
                        // Unlike the status, the flag is a boolean, so negating the request
                        // restores the previous value.
                        _firewall.setWhitelistHos(!isChecked);

                        isServicesCheckProgrammatic[0] = true;
                        // The same flag trick as above: the listener skips this single
                        // programmatic change.
                        switchServices.setChecked(!isChecked);

                        // Error handling

                        super.error(result);
                    }
                });
            }
        });

        _floatingActionButtonFirewall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateDialog();
            }
        });

        // Add templates to select

        _spinnerTemplate = _view.findViewById(R.id.spinnerTemplate);

        // Template position 0 acts as "no template". Only positions above 0 open the dialog, and
        // cancelling resets the spinner to 0.
        final SpinnerFirewallTemplateAdapter spinnerFirewallTemplateAdapter = new SpinnerFirewallTemplateAdapter(
                getActivity(),
                Template.templates()
        );

        _spinnerTemplate.setAdapter(spinnerFirewallTemplateAdapter);

        _spinnerTemplate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The callback brings both switches in line with the firewall the template
                // produced.
                if (position > 0) showTemplateDialog((Template) spinnerFirewallTemplateAdapter.getItem(position), new IFirewallSuccess() {
                    @Override
                    public void run(Firewall firewall) {
                        // The flags swallow only the change events these calls really fire.
                        isFirewallCheckProgrammatic[0] = switchFirewall.isChecked() != firewall.getStatus().equals("active");
                        // If the switch already matches, setChecked fires no event, and the flag
                        // was left false so it cannot swallow the next real tap.
                        switchFirewall.setChecked(firewall.getStatus().equals("active"));
                        isServicesCheckProgrammatic[0] = switchServices.isChecked() != firewall.isWhitelistHos();
                        switchServices.setChecked(firewall.isWhitelistHos());
                    }
                });
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Check if the firewall is in process to wait for success

        if (_firewall.getStatus().equals("in process")) {
            // When the screen opens while a change is running, the loader stays up until polling
            // finishes. Success only corrects the status switch, and failure only hides the
            // loader.
            waitUntilCompleted(new IFirewallSuccess() {
                @Override
                public void run(Firewall firewall) {
                    boolean active = firewall.getStatus().equals("active");
                    // The listener only fires on a real change, so only then skip it
                    if (switchFirewall.isChecked() != active) {
                        isFirewallCheckProgrammatic[0] = true;
                        // The flag is set right before the call so the listener does not post this
                        // correction back to the server.
                        switchFirewall.setChecked(active);
                    }

                    showLoader(false);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    showLoader(false);
                }
            });
        } else {
            showLoader(false);
        }

        return _view;
    }

    /**
     * Polls the firewall until its status leaves "in process". The first check runs 5 s after the
     * call, then one every 5 s, so a change that settles after 12 s is reported on the third poll
     * at 15 s. There is no poll limit while the screen lives; once it has left its activity the
     * polling stops. Success gets the fetched firewall, and any fetch error runs failed once and
     * stops polling.
     */
    private void waitUntilCompleted(final IFirewallSuccess success, final Runnable failed) {
        // One handler schedules the first poll and every later one. The delay is 5000 ms each
        // time.
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                // The runnable is kept here because inside the response below "this" is the
                // response, not the runnable, and finish must re-post this same runnable.
                final Runnable that = this;

                RobotClient.getInstance().getFirewall(_serverDetailed.getServerIp(), new RobotResponse<Firewall>(getActivity(), Firewall.class) {
                    @Override
                    public void finish(Firewall newFirewall) {
                        if (getActivity() == null) return;
                        // Only the exact status "in process" keeps polling. Any other status
                        // counts as done and goes to success.
                        if (newFirewall.getStatus().equals("in process")) {
                            handler.postDelayed(that, 5000);
                        } else {
                            success.run(newFirewall);
                        }
                    }
                    @Override
                    public void error(JSONObject result) {
                        if (getActivity() == null) return;
                        // An error ends the polling. There is no retry, and failed runs once.
                        failed.run();
                    }
                });
            }
        }, 5000);
    }

    /**
     * Opens the rule dialog, adds the confirmed rule at the end of the list and posts the full
     * list. The list view is rebuilt only after polling succeeds.
     */
    private void showCreateDialog() {
        FirewallRuleDialog.Create(getActivity(), new IDialogSuccess() {
            @Override
            public void onSuccess(DialogInterface dialog, int which, Object data) {
                showLoader(true);

                // The dialog returns the new rule as its data object.
                final Rule newRule = (Rule) data;
                // Appending puts the new rule last in the order sent to the server.
                _firewall.getRules().add(newRule);

                RobotClient.getInstance().postFirewall(_serverDetailed.getServerIp(), _firewall, new RobotResponse<Firewall>(getActivity(), Firewall.class) {
                    @Override
                    public void finish(Firewall result) {
                        waitUntilCompleted(new IFirewallSuccess() {
                            @Override
                            public void run(Firewall firewall) {
                                // Add firewall rule to listFirewallAdapter

                                _listFirewallAdapter = new ListFirewallAdapter(
                                        getActivity(),
                                        _firewall,
                                        R.id.relativeLayoutListItemFirewall,
                                        _firewallListItemListener
                                );
                                // The adapter is rebuilt from _firewall, which already holds the
                                // new rule. The polled firewall is not used here.
                                _listViewFirewall.setAdapter(_listFirewallAdapter, true);

                                toast(R.string.firewall_rule_added);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                error(null);
                            }
                        });
                    }
                    @Override
                    public void error(JSONObject result) {
                        // Here the response's own error handling runs before the rollback, while
                        // the other error handlers here roll back first.
                        super.error(result);

                        // remove(Object) drops the first rule equal to newRule under Rule.equals,
                        // which undoes the append.
                        _firewall.getRules().remove(newRule);
                    }
                });
            }
        });
    }

    /**
     * Confirms and removes a rule. Precondition: the rule must still be in _firewall's list,
     * otherwise indexOf gives -1 and the removal throws.
     */
    private void showDeleteDialog(final Rule rule) {
        FirewallRuleDeleteDialog.Create(getActivity(), new IDialogSuccess() {
            @Override
            public void onSuccess(DialogInterface dialog, int which, Object data) {
                showLoader(true);

                // Removed before posting, because the post sends the full rule list; the error
                // callback puts it back at its place.
                final int position = _firewall.getRules().indexOf(rule);
                _firewall.getRules().remove(position);

                // The post sends the list without the deleted rule.
                RobotClient.getInstance().postFirewall(_serverDetailed.getServerIp(), _firewall, new RobotResponse<Firewall>(getActivity(), Firewall.class) {
                    @Override
                    public void finish(final Firewall result) {
                        waitUntilCompleted(new IFirewallSuccess() {
                            @Override
                            public void run(Firewall firewall) {
                                // The rules are replaced in place with those from the post's
                                // answer, not from the polled firewall, so _firewall keeps the
                                // same list object.
                                _firewall.getRules().clear();
                                _firewall.getRules().addAll(result.getRules());

                                // The adapter is rebuilt because the rule objects in the list are
                                // new after the replacement.
                                _listFirewallAdapter = new ListFirewallAdapter(
                                        getActivity(),
                                        _firewall,
                                        R.id.relativeLayoutListItemFirewall,
                                        _firewallListItemListener
                                );
                                _listViewFirewall.setAdapter(_listFirewallAdapter, true);

                                toast(R.string.firewall_rule_deleted);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                error(null);
                            }
                        });
                    }
                    @Override
                    public void error(JSONObject result) {
                        super.error(result);

                        // The rule goes back at its old index, so the order is the same as before
                        // the delete.
                        _firewall.getRules().add(position, rule);
                    }
                });
            }
        });
    }

    /**
     * Edits the rule at position. The position comes from the list adapter and must still match
     * _firewall's list. The rule is passed to the dialog as its last argument.
     */
    private void showEditDialog(final Rule rule, final int position) {
        FirewallRuleDialog.Create(getActivity(), new IDialogSuccess() {
                    @Override
                    public void onSuccess(DialogInterface dialog, int which, Object data) {
                        showLoader(true);

                        // A backup of the current rule at position lets the error callback put it
                        // back.
                        final Rule ruleBackup = _firewall.getRules().get(position);

                        // The dialog returns the edited rule as its data object, which replaces
                        // the old one in place so the order is kept.
                        _firewall.getRules().set(position, (Rule) data);

                        RobotClient.getInstance().postFirewall(_serverDetailed.getServerIp(), _firewall, new RobotResponse<Firewall>(getActivity(), Firewall.class) {
                            @Override
                            public void finish(final Firewall result) {
                                waitUntilCompleted(new IFirewallSuccess() {
                                    @Override
                                    public void run(Firewall firewall) {
                                        // As with delete, the rules are taken from the post's
                                        // answer and replaced in place.
                                        _firewall.getRules().clear();
                                        _firewall.getRules().addAll(result.getRules());

                                        // A new adapter holds the new rule objects, so a later
                                        // edit or delete finds them in _firewall.
                                        _listFirewallAdapter = new ListFirewallAdapter(getActivity(), _firewall, R.id.relativeLayoutListItemFirewall, _firewallListItemListener);
                                        _listViewFirewall.setAdapter(_listFirewallAdapter, true);

                                        toast(R.string.firewall_rule_changed);
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        error(null);
                                    }
                                });
                            }
                            @Override
                            public void error(JSONObject result) {
                                // The backup is restored at the same index before the response's
                                // error handling runs.
                                _firewall.getRules().set(position, ruleBackup);

                                // Error handling

                                super.error(result);
                            }
                        });
                    }
                },
                rule
        );
    }

    /**
     * Applies a template after the user confirms. The cancel runnable is passed to the dialog and
     * also runs when the post fails.
     */
    private void showTemplateDialog(final Template template, final IFirewallSuccess applied) {
        final Runnable cancel = new Runnable() {
            @Override
            public void run() {
                // Setting position 0 fires the item listener with 0, which the position > 0 check
                // ignores.
                _spinnerTemplate.setSelection(0);
            }
        };

        FirewallTemplateDialog.Create(getActivity(), new IDialogSuccess() {
            @Override
            public void onSuccess(DialogInterface dialog, int which, Object data) {
                // Only the template name is logged.
                Log.d("Template", template.getName());

                showLoader(true);

                // Sends a firewall built only from the template, not _firewall. On success the
                // answer replaces _firewall, and the adapter and switches follow it.
                RobotClient.getInstance().postFirewall(_serverDetailed.getServerIp(), new Firewall(template), new RobotResponse<Firewall>(getActivity(), Firewall.class) {
                    @Override
                    public void finish(final Firewall result) {
                        waitUntilCompleted(new IFirewallSuccess() {
                            @Override
                            public void run(Firewall firewall) {
                                // Here the whole field is replaced by the post's answer, not the
                                // polled firewall. Earlier callbacks that captured _firewall's old
                                // list no longer see it.
                                _firewall = result;
                                // applied updates the switches from the same answer before the
                                // list is rebuilt.
                                applied.run(result);

                                _listFirewallAdapter = new ListFirewallAdapter(
                                        getActivity(),
                                        _firewall,
                                        R.id.relativeLayoutListItemFirewall,
                                        _firewallListItemListener
                                );
                                // On success the spinner stays on the chosen template. Only cancel
                                // or an error resets it to position 0.
                                _listViewFirewall.setAdapter(_listFirewallAdapter, true);

                                toast(R.string.firewall_template_selected);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                error(null);
                            }
                        });
                    }
                    @Override
                    public void error(JSONObject result) {
                        // On failure _firewall was never changed, so resetting the spinner is the
                        // only rollback needed.
                        cancel.run();

                        // Error handling

                        super.error(result);
                    }
                });
            }
        }, cancel);
    }
}
