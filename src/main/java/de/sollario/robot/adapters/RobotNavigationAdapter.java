package de.sollario.robot.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import de.sollario.robot.R;
import de.sollario.robot.classes.RobotNavigationHeader;
import de.sollario.robot.classes.RobotNavigationItem;

import java.util.List;

/**
 * Two-level main menu: each RobotNavigationHeader is a group, and its list of RobotNavigationItem
 * objects are the children.
 */
public class RobotNavigationAdapter extends BaseExpandableListAdapter
{
    private final Context _context;

    /**
     * Хранилище категорий главного меню
     */
    private final List<RobotNavigationHeader> _robotNavigationHeaders;

    public RobotNavigationAdapter(Context context, List<RobotNavigationHeader> robotNavigationHeaders)
    {
        _context = context;

        //заполняем категории меню
        _robotNavigationHeaders = robotNavigationHeaders;
    }

    @Override
    public int getGroupCount()
    {
        return _robotNavigationHeaders.size();
    }

    /**
     * Функция получения кол-ва детей
     *
     * @param groupPosition номер категории
     * @return возвращаем кол-во видов меню в указанной категории
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        // An out-of-range group position throws from List.get. The list view only asks for
        // positions below getGroupCount.
        return _robotNavigationHeaders.get(groupPosition).getRobotNavigationItems().size();
    }

    /**
     * функция получения группы
     *
     * @param groupPosition номер в списке
     * @return возвращает объект RobotNavigationHeader
     */
    @Override
    public Object getGroup(int groupPosition)
    {
        return _robotNavigationHeaders.get(groupPosition);
    }

    /**
     * функция получения дочернего элемента меню
     *
     * @param groupPosition номер категории
     * @param childPosition номер элемента в категории
     * @return возвращает объект RobotNavigationItem
     */
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return _robotNavigationHeaders.get(groupPosition).getRobotNavigationItems().get(childPosition);
    }

    /**
     * Ids are plain positions, which is why hasStableIds reports false.
     */
    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    /**
     * функция отрисовки группы
     *
     * @param groupPosition номер в списке
     * @param isExpanded    признак, что группа развернута
     * @param convertView   (может быть равен null)
     * @param parent        (может быть равен null)
     * @return нарисованный элемент
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        RobotNavigationHeader robotNavigationHeader = (RobotNavigationHeader) getGroup(groupPosition);

        // A recycled view is reused and only its title is replaced, so anything else set on a row
        // would carry over to the next group shown in it.
        if (convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(R.layout.list_group_main, null);
        }

        TextView headerText = convertView.findViewById(R.id.text_view_list_group_main);

        headerText.setText(robotNavigationHeader.getTitle());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Children are selectable so taps on menu items reach the list's child click listener.
        return true;
    }

    /**
     * функция отрисовки дочернего элемента
     *
     * @param groupPosition номер категории
     * @param childPosition номер элемента в категории
     * @param isLastChild   признак, что элемент последний в категории
     * @param convertView   (может быть равен null)
     * @param parent        (может быть равен null)
     * @return нарисованный элемент
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        RobotNavigationHeader robotNavigationHeader = (RobotNavigationHeader) getGroup(groupPosition);

        final RobotNavigationItem robotNavigationItem = robotNavigationHeader.getRobotNavigationItems().get(childPosition);

        // As with groups, a recycled row keeps everything except the title set below.
        if (convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(R.layout.list_item_main, null);
        }

        TextView textViewTitle = convertView.findViewById(R.id.list_item_main_textview);

        textViewTitle.setText(robotNavigationItem.getTitle());

        return convertView;
    }
}
