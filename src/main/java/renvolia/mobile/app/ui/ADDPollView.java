/*
 * The panel is rebuilt for each screen: showQuestion, showLiveQuestion and showPollResult each
 * start with newContent, which calls clearField and drops every view and reference of the previous
 * screen. showQuestion restores the stored answer into radio buttons, check boxes or text boxes,
 * and getVote writes the controls back into the same vote object. showLiveQuestion collects taps
 * into _liveVotes, which getLiveVotes returns. Results are counted with SQL on the device store
 * through StoreMgr.FilterResultStore.
 */
package renvolia.mobile.app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.me.JSONObject;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.composite.IDevPollView;
import renvolia.mobile.framework.serialization.DAOADTPoll;
import renvolia.mobile.framework.serialization.DAOADTPollOption;
import renvolia.mobile.framework.serialization.DAOADTPollQuestion;
import renvolia.mobile.framework.serialization.DAOADTVote;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * Device side of the poll composite (type 16, framework PollView): shows one question at a time
 * with its options (radio buttons for a single choice, check boxes for a multiple choice, a text
 * box for text questions and a comment box for comment questions) and keeps the answer in the
 * question's DAOADTVote; shows a live question as option buttons, and the poll's results as counts
 * of the answers stored on the device. PollView adds the Next/Previous/Submit actions below.
 */
public class ADDPollView extends ADDComposite implements IDevPollView {

	/** Option id of the free-text answer (text questions, comment of a multiple choice). */
	private static final int FREE_TEXT_OPTION = -1;

	/**
	 * Counts the stored answers for one option that are not deleted; a null cIsDeleted counts as
	 * not deleted.
	 */
	private static final String RESULT_QNRESULT_OPTION = "SELECT COUNT(*) FROM QnResult WHERE cQuestion = ? AND cOption = ? AND IFNULL(cIsDeleted, 0) = 0";
	/**
	 * Counts every answer to the question that is not deleted, whatever its option; used for
	 * comment-only questions.
	 */
	private static final String RESULT_QNRESULT_TEXT = "SELECT COUNT(*) FROM QnResult WHERE cQuestion = ? AND IFNULL(cIsDeleted, 0) = 0";
	/** LiveQnResult rows hold the chosen option id in cOptionOrder (PollView.saveLivePollResponses). */
	private static final String RESULT_LIVEQNRESULT_OPTION = "SELECT COUNT(*) FROM LiveQnResult WHERE cQuestion = ? AND cOptionOrder = ?";
	/**
	 * Returns the option ids already sent for a live question, as strings, which showLiveQuestion
	 * compares with each option's id.
	 */
	private static final String LIVE_ANSWERS = "SELECT cOptionOrder FROM LiveQnResult WHERE cQuestion = ?";

	/**
	 * The question and vote of the current screen; getVote writes into _vote, so it must be called
	 * before another screen clears it.
	 */
	private DAOADTPollQuestion _question;
	private DAOADTVote _vote;
	private RadioGroup _radioGroup;
	private Vector<CheckBox> _checkBoxes = new Vector<CheckBox>();
	private EditText _textField;
	private EditText _commentField;
	/**
	 * Option ids chosen on the live screen, in the order they were last chosen.
	 */
	private Vector<Integer> _liveVotes = new Vector<Integer>();
	private Vector<Button> _liveButtons = new Vector<Button>();

	/**
	 * Marks the composite dirty whenever an option control changes state.
	 */
	private final CompoundButton.OnCheckedChangeListener _answerChanged = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setDirty(true);
		}
	};

	public ADDPollView(IDevContainer container) {
		super(container, Constants.CompositeType.POLL);
	}

	// ---- questions ----

	@Override
	public void showQuestion(DAOADTPollQuestion question, DAOADTVote vote, int totalCount) {
		// newContent clears the fields, so the question and vote are stored only after it.
		LinearLayout content = newContent();
		_question = question;
		_vote = vote;

		TextView counter = new TextView(_activity);
		// Uses the question's Order as its number, e.g. "Question 2 of 5" for Order 2 in a poll of
		// five.
		counter.setText("Question " + question.Order + " of " + totalCount);
		counter.setTextColor(ADDConstants.COLOR.POLLQUESION_LABEL_COLOR);
		content.addView(counter);
		content.addView(questionText(question));

		// A comment-only question keeps its text in the vote's Data and shows no options.
		if (question.Type == Constants.Poll.QuestionType.CommentOnly) {
			_textField = newTextBox(5);
			_textField.setText(vote.Data != null ? vote.Data : "");
			_textField.addTextChangedListener(txtChngLstnr);
			content.addView(_textField);
			return;
		}

		DAOADTPollOption[] options = sortedOptions(question);
		if (question.SelectionType == Constants.Poll.SelectionType.Multiple) {
			for (int i = 0; i < options.length; i++) {
				CheckBox cb = new CheckBox(_activity);
				cb.setText(options[i].Text);
				cb.setTag(Integer.valueOf(options[i].Id));
				DAOADTVote child = findChild(vote, options[i].Id);
				// A child marked deleted stays unchecked, so an answer removed earlier is not
				// shown as chosen.
				cb.setChecked(child != null && child.IsDeleted == 0);
				// The listener is set after setChecked, so restoring the stored answer does not
				// mark the composite dirty.
				cb.setOnCheckedChangeListener(_answerChanged);
				_checkBoxes.add(cb);
				content.addView(cb);
			}
		} else {
			_radioGroup = new RadioGroup(_activity);
			_radioGroup.setOrientation(RadioGroup.VERTICAL);
			for (int i = 0; i < options.length; i++) {
				RadioButton rb = new RadioButton(_activity);
				// A RadioGroup checks buttons by view id, and getVote finds the chosen button by
				// that id to read the option id from its tag.
				rb.setId(View.generateViewId());
				rb.setText(options[i].Text);
				rb.setTag(Integer.valueOf(options[i].Id));
				_radioGroup.addView(rb);
				// Checked before this button's listener is attached, so restoring the stored
				// answer does not mark the composite dirty.
				if (vote.OptionId == options[i].Id)
					_radioGroup.check(rb.getId());
				rb.setOnCheckedChangeListener(_answerChanged);
			}
			content.addView(_radioGroup);
		}

		// Type 2 questions also take a comment.
		if (question.Type == Constants.Poll.QuestionType.Comment) {
			TextView label = new TextView(_activity);
			label.setText("Comments");
			label.setTextColor(ADDConstants.COLOR.POLLQUESION_LABEL_COLOR);
			content.addView(label);
			_commentField = newTextBox(3);
			String comment;
			if (question.SelectionType == Constants.Poll.SelectionType.Multiple) {
				// With a multiple choice, the comment is the child vote whose option is
				// FREE_TEXT_OPTION; a single choice keeps it in the vote's own Data.
				DAOADTVote child = findChild(vote, FREE_TEXT_OPTION);
				comment = (child != null && child.IsDeleted == 0) ? child.Data : null;
			} else
				comment = vote.Data;
			_commentField.setText(comment != null ? comment : "");
			_commentField.addTextChangedListener(txtChngLstnr);
			content.addView(_commentField);
		}
	}

	/**
	 * The shown question's answer, written into the vote given to showQuestion, so stored ids stay
	 * with it. A multiple choice keeps one child vote per chosen option in RecordList: a newly chosen
	 * option gets a new child, an unchosen one that was stored is marked deleted.
	 */
	@Override
	public DAOADTVote getVote() {
		DAOADTVote vote = _vote;
		if (_question.Type == Constants.Poll.QuestionType.CommentOnly) {
			// Comment-only answers are stored under FREE_TEXT_OPTION, and IsDeleted is set to 0 so
			// a vote marked deleted counts again.
			vote.OptionId = FREE_TEXT_OPTION;
			vote.Data = _textField.getText().toString();
			vote.IsDeleted = 0;
			return vote;
		}
		if (_question.SelectionType == Constants.Poll.SelectionType.Multiple) {
			if (vote.RecordList == null)
				vote.RecordList = new Vector();
			// Example: with stored children for options 4 and 7 and boxes 4 and 9 checked, 4 stays
			// and 9 gets a new child. Option 7 is marked deleted if it has an Id, or removed if
			// not.
			for (int i = 0; i < _checkBoxes.size(); i++) {
				CheckBox cb = _checkBoxes.elementAt(i);
				setChild(vote, ((Integer) cb.getTag()).intValue(), cb.isChecked(), null);
			}
			if (_commentField != null) {
				String comment = _commentField.getText().toString();
				// An empty comment counts as not chosen, so a stored comment is deleted when its
				// box is cleared.
				setChild(vote, FREE_TEXT_OPTION, comment.length() > 0, comment);
			}
		} else {
			int checkedId = _radioGroup.getCheckedRadioButtonId();
			// With nothing selected, the vote keeps the OptionId it had.
			if (checkedId != View.NO_ID)
				vote.OptionId = ((Integer) _radioGroup.findViewById(checkedId).getTag()).intValue();
			if (_commentField != null)
				vote.Data = _commentField.getText().toString();
			vote.IsDeleted = 0;
		}
		return vote;
	}

	/**
	 * Linear search of RecordList for the child with that option id. The first match wins, and
	 * null means no such child or no list.
	 */
	private static DAOADTVote findChild(DAOADTVote vote, int optionId) {
		if (vote.RecordList == null)
			return null;
		for (int i = 0; i < vote.RecordList.size(); i++) {
			DAOADTVote child = (DAOADTVote) vote.RecordList.elementAt(i);
			if (child.OptionId == optionId)
				return child;
		}
		return null;
	}

	/**
	 * Expects RecordList to exist already; a null data leaves a found child's Data unchanged.
	 */
	private static void setChild(DAOADTVote vote, int optionId, boolean chosen, String data) {
		DAOADTVote child = findChild(vote, optionId);
		if (chosen) {
			if (child == null) {
				child = new DAOADTVote();
				child.QuestionId = vote.QuestionId;
				child.OptionId = optionId;
				child.ObjectType = vote.ObjectType;
				child.InstanceId = vote.InstanceId;
				vote.RecordList.addElement(child);
			}
			child.IsDeleted = 0;
			if (data != null)
				child.Data = data;
		} else if (child != null) {
			// A child never stored is dropped; a stored one is marked deleted so the store is updated.
			if (child.Id == null)
				vote.RecordList.removeElement(child);
			else
				child.IsDeleted = 1;
		}
	}

	// ---- live question ----

	@Override
	public void showLiveQuestion(DAOADTPollQuestion question, boolean alreadyAnswered) {
		// Clears the previous screen first; the live view keeps no vote, only the ids in
		// _liveVotes.
		LinearLayout content = newContent();
		_question = question;
		content.addView(questionText(question));

		Vector<String> answered = new Vector<String>();
		if (alreadyAnswered) {
			TextView note = new TextView(_activity);
			note.setText("You have already answered this question.");
			note.setTextColor(ADDConstants.COLOR.POLLQUESION_LABEL_COLOR);
			content.addView(note);
			// The stored live answers are read only when the question was already answered, to
			// highlight what was sent.
			DAOInstanceData rows = StoreMgr.FilterResultStore.GetRowsForRawSQL(LIVE_ANSWERS,
					new String[]{Integer.toString(question.Id)}, _composite.GetLayout().getEventId());
			if (rows != null && rows.RecordList != null)
				for (int i = 0; i < rows.RecordList.size(); i++)
					answered.add(((DAOPropertyData) ((DAOInstanceData) rows.RecordList.elementAt(i)).DataList.elementAt(0)).Value);
		}

		// 4 dp margins above and below each option button, converted to pixels.
		int margin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(4);
		DAOADTPollOption[] options = sortedOptions(question);
		for (int i = 0; i < options.length; i++) {
			final Button b = new Button(_activity);
			b.setText(options[i].Text);
			b.setAllCaps(false);
			b.setTag(Integer.valueOf(options[i].Id));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, margin, 0, margin);
			b.setLayoutParams(lp);
			if (alreadyAnswered) {
				// An answered question shows its options disabled, with the ones sent highlighted.
				b.setEnabled(false);
				showLiveButton(b, answered.contains(Integer.toString(options[i].Id)));
			} else {
				showLiveButton(b, false);
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						toggleLiveOption(b);
					}
				});
			}
			_liveButtons.add(b);
			content.addView(b);
		}
	}

	private void toggleLiveOption(Button b) {
		Integer optionId = (Integer) b.getTag();
		// Tapping a chosen option unchooses it; tapping any other option chooses it.
		boolean chosen = !_liveVotes.contains(optionId);
		// A single choice keeps one option only.
		if (_question.SelectionType != Constants.Poll.SelectionType.Multiple) {
			// Example: a single choice with option 3 chosen, then a tap on 5. The list is cleared,
			// every button is drawn unchosen, and 5 is added and highlighted; tapping 5 again
			// leaves nothing chosen.
			_liveVotes.clear();
			for (int i = 0; i < _liveButtons.size(); i++)
				showLiveButton(_liveButtons.elementAt(i), false);
		} else
			_liveVotes.remove(optionId);
		// For a multiple choice the option was removed above, so a chosen one moves to the end of
		// the list.
		if (chosen)
			_liveVotes.add(optionId);
		showLiveButton(b, chosen);
		setDirty(true);
	}

	private void showLiveButton(Button b, boolean chosen) {
		// Chosen buttons take the theme colour as background with white text; the others have
		// these colours swapped.
		int color = _themeColors.getColor("THEME_COLOR1");
		b.setBackgroundColor(chosen ? color : Color.WHITE);
		b.setTextColor(chosen ? Color.WHITE : color);
	}

	@Override
	public Integer[] getLiveVotes() {
		// An array of the chosen ids at the time of the call.
		return _liveVotes.toArray(new Integer[_liveVotes.size()]);
	}

	// ---- results ----

	/**
	 * The poll's questions with, for each option, the number of answers stored on the device
	 * (QnResult, plus LiveQnResult for live answers); for a text question, the number of answers.
	 */
	@Override
	public void showPollResult(int pollId) {
		LinearLayout content = newContent();
		int eventId = _composite.GetLayout().getEventId();

		TextView title = new TextView(_activity);
		title.setText("Results");
		title.setTypeface(null, Typeface.BOLD);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ADDConstants.FieldSettings.POLLQUESTION_FONTSIZE + 2);
		title.setTextColor(ADDConstants.COLOR.POLLQUESTION_COLOR);
		content.addView(title);

		DAOADTPoll poll = null;
		// The poll definition is read back from the Poll table's Json column and parsed. A parse
		// failure is reported and treated as no poll.
		DAOInstanceData res = StoreMgr.FilterResultStore.GetRowsForRawSQL("SELECT Json FROM Poll WHERE Id = ?",
				new String[]{Integer.toString(pollId)}, eventId);
		if (res != null && res.RecordList != null && res.RecordList.size() > 0) {
			try {
				DAOPropertyData pd = (DAOPropertyData) ((DAOInstanceData) res.RecordList.elementAt(0)).DataList.elementAt(0);
				poll = new DAOADTPoll();
				poll.fromJSON(new JSONObject(pd.Value));
			} catch (Exception e) {
				RenvoliaException.InnerException(e);
				poll = null;
			}
		}
		if (poll == null || poll.Questions == null) {
			TextView none = new TextView(_activity);
			none.setText("No results are available.");
			content.addView(none);
			return;
		}

		int indent = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(12);
		for (int q = 0; q < poll.Questions.length; q++) {
			DAOADTPollQuestion question = poll.Questions[q];
			content.addView(questionText(question));
			String questionId = Integer.toString(question.Id);
			if (question.Type == Constants.Poll.QuestionType.CommentOnly) {
				// A comment-only question has no options, so its line is just the number of stored
				// answers.
				content.addView(resultLine("Responses: " + count(RESULT_QNRESULT_TEXT, new String[]{questionId}, eventId), indent));
				continue;
			}
			DAOADTPollOption[] options = sortedOptions(question);
			for (int i = 0; i < options.length; i++) {
				String[] params = {questionId, Integer.toString(options[i].Id)};
				// Example: 3 stored and 2 live answers for an option give the line "<option text>:
				// 5".
				int votes = count(RESULT_QNRESULT_OPTION, params, eventId) + count(RESULT_LIVEQNRESULT_OPTION, params, eventId);
				content.addView(resultLine(options[i].Text + ": " + votes, indent));
			}
		}
	}

	/** The single number a COUNT query returns; 0 when the table is not there. */
	private static int count(String sql, String[] params, int eventId) {
		DAOInstanceData res = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, params, eventId);
		if (res == null || res.RecordList == null || res.RecordList.size() == 0)
			return 0;
		DAOPropertyData pd = (DAOPropertyData) ((DAOInstanceData) res.RecordList.elementAt(0)).DataList.elementAt(0);
		// The first column of the first row is the count; a null value reads as 0.
		return pd.Value == null ? 0 : Integer.parseInt(pd.Value);
	}

	private TextView resultLine(String text, int indent) {
		TextView tv = new TextView(_activity);
		tv.setText(text);
		tv.setPadding(indent, 0, 0, 0);
		return tv;
	}

	// ---- common ----

	/**
	 * Empties the panel (question, options and the action row PollView added), before the next
	 * question, the live question again or the results are shown.
	 */
	@Override
	public void clearField() {
		// Drops the references to the old controls so the next screen builds its own; _liveVotes
		// and _liveButtons are emptied, not replaced.
		_panel.removeAll();
		_question = null;
		_vote = null;
		_radioGroup = null;
		_checkBoxes.clear();
		_textField = null;
		_commentField = null;
		_liveVotes.clear();
		_liveButtons.clear();
	}

	private LinearLayout newContent() {
		clearField();
		LinearLayout content = new LinearLayout(_activity);
		content.setOrientation(LinearLayout.VERTICAL);
		// Half the field-view left margin, in dp, converted to pixels, on all four sides.
		int padding = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.FV_LEFT_MARGIN / 2);
		content.setPadding(padding, padding, padding, padding);
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		_panel.add(content);
		return content;
	}

	private TextView questionText(DAOADTPollQuestion question) {
		TextView tv = new TextView(_activity);
		tv.setText(question.Text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ADDConstants.FieldSettings.POLLQUESTION_FONTSIZE);
		tv.setTextColor(ADDConstants.COLOR.POLLQUESTION_COLOR);
		tv.setTypeface(null, Typeface.BOLD);
		// Raw pixels, not dp, above and below the question text.
		tv.setPadding(0, 10, 0, 10);
		return tv;
	}

	/**
	 * A multi-line box at least the given number of lines tall: 5 for comment-only questions and 3
	 * for comments.
	 */
	private EditText newTextBox(int lines) {
		EditText et = new EditText(_activity);
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		et.setSingleLine(false);
		et.setMinLines(lines);
		et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return et;
	}

	/** The question's options in their Order. */
	private static DAOADTPollOption[] sortedOptions(DAOADTPollQuestion question) {
		// The copy keeps the question's own Options array in its received order. Arrays.sort on
		// objects is stable, so options with equal Order keep that order.
		DAOADTPollOption[] options = Arrays.copyOf(question.Options, question.Options.length);
		Arrays.sort(options, new Comparator<DAOADTPollOption>() {
			public int compare(DAOADTPollOption a, DAOADTPollOption b) {
				return Integer.compare(a.Order, b.Order);
			}
		});
		return options;
	}

	@Override
	public String getValue(String id) {
		// Answers are read through getVote and getLiveVotes; this composite has no field values.
		return null;
	}

	@Override
	public void setValue(String id, String value) {
	}

	@Override
	public boolean isDirty() {
		// Option changes and live taps set it through setDirty.
		return dirty;
	}

	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	@Override
	public boolean validateFields() {
		// Every state passes; an unanswered question is not rejected here.
		return true;
	}
}
