package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elvalio.mobiledialerplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;
import standin.StandInSwitch;

/** The chat jobs, each from the launcher against the stand-in switch, which plays the other accounts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class ChatTest {
    private static final String USER = "8801711000001", ASHA = "8801711000003", BILAL = "8801711000002", CARLA = "447700900123";
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private void startSignedIn() throws Exception {
        host = new AppHost("1234", USER, "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn(USER)));
    }

    /** The chat with a number, once its messages are loaded. */
    private SendMessageActivity open(String number) {
        SendMessageActivity chat = Robolectric.buildActivity(SendMessageActivity.class,
                new Intent(host.app, SendMessageActivity.class).putExtra("number", number)).setup().get();
        assertTrue(host.waitFor(() -> ((CursorAdapter) ((ListView) chat.findViewById(R.id.message_list)).getAdapter()).getCursor() != null));
        return chat;
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.message_out)).setText(text);
        chat.findViewById(R.id.button_send).performClick();
    }

    /** The row of a list whose text view shows the text, or null. */
    private static View row(ListView list, int textId, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView view = row.findViewById(textId);
            if (view != null && view.getVisibility() == View.VISIBLE && view.getText().toString().equals(text)) return row;
        }
        return null;
    }

    private static int deliveryIcon(Activity chat, String text) {
        View row = row(chat.findViewById(R.id.message_list), R.id.message_me, text);
        return row == null ? 0 : shadowOf(((ImageView) row.findViewById(R.id.delivery_status)).getDrawable()).getCreatedFromResId();
    }

    private boolean sawEvent(String event) {
        return host.waitFor(() -> host.standIn.events.contains(event));
    }

    private ListView imsFriends() {
        ((TabHost) host.root.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ListView[] list = new ListView[1];
        assertTrue(host.waitFor(() -> (list[0] = host.currentTab().findViewById(R.id.friend_list)) != null));
        return list[0];
    }

    /** Ticks the given rows of the people picker the screen started, and hands its result back to the screen. */
    private void pickPeople(Activity screen, String groupName, int... rows) {
        Intent request = host.nextStarted(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(IMSPeopleSelectionActivity.class.getName()));
        IMSPeopleSelectionActivity picker = Robolectric.buildActivity(IMSPeopleSelectionActivity.class, request).setup().get();
        for (int row : rows) {
            ((ListView) picker.findViewById(android.R.id.list)).setItemChecked(row, true);
        }
        ((EditText) picker.findViewById(R.id.editTextGroupName)).setText(groupName);
        picker.findViewById(R.id.buttonOK).performClick();
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void oneToOneMessageIsDeliveredAndTheReplyCountsAsUnreadUntilOpened() throws Exception {
        startSignedIn();
        SendMessageActivity chat = open(ASHA);
        send(chat, "Hello Asha");
        assertTrue(sawEvent("MESSAGE " + USER + ">" + ASHA + ": Hello Asha"));
        assertTrue(host.waitFor(() -> deliveryIcon(chat, "Hello Asha") == R.drawable.ims_sending_success));
        chat.finish();

        host.standIn.sendMessage(ASHA, USER, "Welcome back");
        ListView friends = imsFriends();
        assertTrue(host.waitFor(() -> row(friends, R.id.notification, "1") != null));
        Notification note = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10002);
        // The foreground notification's intent is not reused: the message one opens the chats.
        assertEquals("im", shadowOf(note.contentIntent).getSavedIntent().getStringExtra("hi"));
        row(friends, R.id.name, ASHA).performClick();
        SendMessageActivity reply = host.started(SendMessageActivity.class);
        assertTrue(host.waitFor(() -> row(reply.findViewById(R.id.message_list), R.id.message_he, "Welcome back") != null));
        assertTrue(host.waitFor(() -> row(friends, R.id.notification, "1") == null));
    }

    @Test
    public void messageToAnUnknownNumberFailsAndALongMessageArrivesWhole() throws Exception {
        startSignedIn();
        SendMessageActivity chat = open("99999");
        send(chat, "Anyone there?");
        assertTrue(host.waitFor(() -> deliveryIcon(chat, "Anyone there?") == R.drawable.ims_sending_failed));

        StringBuilder text = new StringBuilder();
        while (text.length() < 1000) text.append("part of a long message ").append(text.length()).append(' ');
        host.standIn.sendMessage(ASHA, USER, text.toString());
        SendMessageActivity conversation = open(ASHA);
        assertTrue(host.waitFor(() -> row(conversation.findViewById(R.id.message_list), R.id.message_he, text.toString()) != null));

        // A long message goes out in parts of 425 characters, each once, and is delivered.
        String answer = text.toString().replace("part", "line");
        send(conversation, answer);
        for (String part : new String[]{answer.substring(0, 425), answer.substring(425, 850), answer.substring(850)}) {
            assertTrue(sawEvent("MESSAGE " + USER + ">" + ASHA + ": " + part));
            assertEquals(1, Collections.frequency(host.standIn.events, "MESSAGE " + USER + ">" + ASHA + ": " + part));
        }
        assertTrue(host.waitFor(() -> deliveryIcon(conversation, answer) == R.drawable.ims_sending_success));
    }

    @Test
    public void groupIsCreatedRenamedChangedAndLeft() throws Exception {
        startSignedIn();
        IMSFragmentActivity ims = Robolectric.buildActivity(IMSFragmentActivity.class).setup().get();
        ims.findViewById(R.id.create_new_button).performClick();
        pickPeople(ims, "Team", 0, 1); // Asha, Bilal
        SendMessageActivity group = host.started(SendMessageActivity.class);
        assertTrue(host.waitFor(() -> host.standIn.groups.size() == 1 && SendMessageActivity.groupId != null));
        String groupId = SendMessageActivity.groupId;
        StandInSwitch.Group atSwitch = host.standIn.groups.get(groupId);
        assertEquals("Team", atSwitch.name);
        assertEquals(Arrays.asList(USER, ASHA, BILAL), atSwitch.members);

        send(group, "Hi team");
        assertTrue(sawEvent("MESSAGE " + USER + ">" + groupId + ": Hi team"));
        assertTrue(host.waitFor(() -> deliveryIcon(group, "Hi team") == R.drawable.ims_sending_success));
        ListView conversations = ims.findViewById(R.id.ims_history);
        assertTrue(host.waitFor(() -> row(conversations, R.id.pcl_duration, "Hi team") != null));

        group.findViewById(R.id.textViewChangeGroupName).performClick();
        AppHost.idle();
        DialogFragment rename = (DialogFragment) group.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) rename.getView().findViewById(R.id.editTextGroupName)).setText("Crew");
        rename.getView().findViewById(R.id.buttonOK).performClick();
        ListView messages = group.findViewById(R.id.message_list);
        assertTrue(host.waitFor(() -> "Crew".equals(atSwitch.name)
                && row(messages, R.id.system_message_text_view, "You changed the group name to Crew") != null));

        group.findViewById(R.id.textViewAddPeople).performClick();
        pickPeople(group, "", 2); // Carla
        assertTrue(host.waitFor(() -> atSwitch.members.contains(CARLA)
                && row(messages, R.id.system_message_text_view, "You added Carla Diaz to this group") != null));
        group.findViewById(R.id.textViewRemovePeople).performClick();
        pickPeople(group, "", 0); // the first member of the group: Asha
        assertTrue(host.waitFor(() -> !atSwitch.members.contains(ASHA)
                && row(messages, R.id.system_message_text_view, "You removed Asha Rahman from the group") != null));

        group.findViewById(R.id.textViewLeaveChat).performClick();
        assertTrue(host.waitFor(() -> !atSwitch.members.contains(USER) && group.isFinishing()));
        assertEquals(Arrays.asList(BILAL, CARLA), atSwitch.members);
    }

    @Test
    public void conversationListsShowTheLatestMessageAndSearchAndDeleteThem() throws Exception {
        startSignedIn();
        send(open(ASHA), "Lunch at noon?");
        host.standIn.sendMessage(BILAL, USER, "Call me later");
        assertTrue(sawEvent("MESSAGE " + USER + ">" + ASHA + ": Lunch at noon?"));
        IMSFragmentActivity ims = Robolectric.buildActivity(IMSFragmentActivity.class).setup().get();
        ListView list = ims.findViewById(R.id.ims_history);
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && row(list, R.id.pcl_duration, "Lunch at noon?") != null && row(list, R.id.pcl_duration, "Call me later") != null));

        EditText search = ims.findViewById(R.id.searchText);
        search.setText("lunch");
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 1 && row(list, R.id.pcl_duration, "Lunch at noon?") != null));
        search.setText("");
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 2));

        ims.findViewById(R.id.delete_ims_log).performClick();
        AppHost.idle();
        row(list, R.id.pcl_duration, "Call me later").findViewById(R.id.item_select).performClick();
        ims.findViewById(R.id.take_action).performClick();
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 1 && row(list, R.id.pcl_duration, "Lunch at noon?") != null));

        // Select-all on a searched list deletes only what the search shows.
        host.standIn.sendMessage(BILAL, USER, "Call me later");
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 2));
        search.setText("later");
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 1));
        ims.findViewById(R.id.delete_ims_log).performClick();
        AppHost.idle();
        ims.findViewById(R.id.edit_option_select_all).performClick();
        ims.findViewById(R.id.take_action).performClick();
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 0));
        search.setText("");
        assertTrue(host.waitFor(() -> row(list, R.id.pcl_duration, "Lunch at noon?") != null));
    }

    @Test
    public void ownStatusReachesTheSwitchAndAFriendsStatusShowsInImFriends() throws Exception {
        startSignedIn();
        IMSFragmentActivity ims = Robolectric.buildActivity(IMSFragmentActivity.class).setup().get();
        ims.findViewById(R.id.status).performClick();
        AppHost.idle();
        Fragment status = ims.getSupportFragmentManager().getFragments().get(2);
        status.getView().findViewById(R.id.ims_status_layout).performClick();
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(note).getView()).setText("In a meeting");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        status.getView().findViewById(R.id.ims_status_busy_chek).performClick();
        assertTrue(sawEvent("PRESENCE " + USER + " busy In a meeting"));

        // Asha is in the phone's contacts, so the buddy list follows her.
        assertTrue(host.waitFor(() -> host.standIn.followed(USER).contains(ASHA)));
        host.standIn.setPresence(ASHA, "away", "At lunch");
        ListView friends = imsFriends();
        assertTrue(host.waitFor(() -> {
            View row = row(friends, R.id.status, "At lunch");
            return row != null && ((TextView) row.findViewById(R.id.name)).getText().toString().equals(ASHA)
                    && shadowOf(row.findViewById(R.id.state).getBackground()).getCreatedFromResId() == android.R.drawable.presence_away;
        }));
    }
}
