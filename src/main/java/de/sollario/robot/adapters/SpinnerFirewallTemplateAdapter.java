/*
 * Feeds a spinner with firewall templates, with a fixed prompt row in front of them. Position 0 is
 * the prompt, drawn in the disabled font colour, and position n shows template n-1. getCount,
 * getItem and getView all rely on this one-place offset.
 */
package de.sollario.robot.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.sollario.robot.R;
import de.sollario.robot.client.objects.Template;

import java.util.List;

public class SpinnerFirewallTemplateAdapter extends BaseAdapter implements SpinnerAdapter {
    private Context _context;
    private List<Template> _templates;
    private LayoutInflater _layoutInflater;

    public SpinnerFirewallTemplateAdapter(Context context, List<Template> templates) {
        _context = context;
        _templates = templates;
        _layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One more than the template count for the prompt row. For example, 3 templates give 4
        // rows.
        return _templates.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The prompt row has no template, so position 0 yields null. Other positions shift down by
        // one, so position 2 returns template index 1.
        return position == 0 ? null : _templates.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it also counts the prompt row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused. A new one is inflated without a parent, and the layout must
        // contain the textView id.
        convertView = null == convertView ? _layoutInflater.inflate(R.layout.spinner_item, null) : convertView;
        TextView textView = convertView.findViewById(R.id.textView);
        // The prompt's colour is set explicitly, and so is each template row's, because a recycled
        // view may still carry the other colour.
        if (position == 0) {
            textView.setText(R.string.firewall_template);
            textView.setTextColor(_context.getResources().getColor(R.color.colorFontDisabled));
        } else {
            textView.setText(((Template) getItem(position)).getName());
            textView.setTextColor(_context.getResources().getColor(R.color.colorFont));
        }
        return convertView;
    }
}
