/*
 * Shows a poll, or a single live question, chosen by the composite's object type, and records the
 * user's answers one question at a time. Load reads the poll JSON from the local store and works
 * out its end date. For sessions it also expands author questions, then restores stored votes and
 * calls showQuestion. notifyAction handles Next, Previous, Submit and result commands and keeps
 * the shared votes vector in step with currentQNo. Answers are either sent through CommMgr, with
 * the outcome handled in Notify, or written locally through filters. Render must run before Load,
 * because Load's display calls go through the _devPollView that Render sets.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.composite.IDevPollView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTPoll;
import renvolia.mobile.framework.serialization.DAOADTPollQuestion;
import renvolia.mobile.framework.serialization.DAOADTPollResult;
import renvolia.mobile.framework.serialization.DAOADTVote;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Date;
import java.util.Vector;

import org.json.me.JSONObject;

public class PollView
  extends Composite
	implements INotify
{
	/**
	 * Yields the agenda item's end in milliseconds: the GlobalConfig value is multiplied by 60 and
	 * added to EndTimeTicks, then the sum is multiplied by 1000; for example, ticks 1000 and value
	 * 15 give (1000 + 900) * 1000 = 1900000. The single parameter is the Agenda Id.
	 */
	private static String AGENDAENDTIME = "Select (EndTimeTicks + (60*(Select cValue From GlobalConfig Where cGlobalConfigid = 2112)))*1000 From Agenda Where Id = ?";
	
	/**
	 * Same calculation as AGENDAENDTIME, keyed by the ConfexPaper cId.
	 */
	private static String PAPERENDTIME = "Select (EndTimeTicks + (60*(Select cValue From GlobalConfig Where cGlobalConfigid = 2112)))*1000 From ConfexPaper Where cId = ?";
	/**
	 * Takes ten characters of Conference.EndDate from position 7 as an integer and adds the
	 * configured minutes; it has no parameter, so Load runs it with null parameters for
	 * exhibitors.
	 */
	private static String EXHIBITORFEEDBACK_ENDTIME = "Select (Cast(SUBSTR(EndDate, 7, 10) as INT) + (60*(Select cValue From GlobalConfig Where cGlobalConfigid = 2292)))*1000 From Conference";
    /**
     * The column order here is the order LoadVotes reads by index 0 to 8; the two parameters are
     * the relation object type and the relation id.
     */
    private static String VOTESSELECT = "Select cid, cIdLocal, cQuestion, cOption, cOptionData, cIsDeleted, cObjectType, cInstanceId, cResponse from QnResult where cRelObj = ? And cRelID = ?";
	/**
	 * showLiveQuestion only checks whether any row exists for the question, so the selected
	 * columns are not read.
	 */
	private static String OPTIONSELECT =  "Select cId, cIdLocal, cQuestion, cOptionOrder From LiveQnResult Where cQuestion = ? Order By cOptionOrder Asc";   
	
    /**
     * Index into both poll.Questions and votes; totalQCount is set after any author expansion so
     * it matches the final question array.
     */
    int currentQNo = 0;
    int totalQCount = 0;

    /**
     * Stays -1 until Load copies getObjectType into it.
     */
    int objectType = -1;

    /**
     * Holds one entry per question position; for a multi-select question the entry is a grouping
     * vote whose RecordList holds the per-option votes.
     */
    Vector votes = new Vector();

    DAOADTPoll poll = null;
    DAOADTPollQuestion liveQuestion = null;
    /**
     * Decides whether Submit is offered on the last question and whether Next saves locally.
     */
    Date endDate = null;
    
	boolean workConnected = false;
	/**
	 * Id written with every inserted vote row; Load sets a fresh one, and LoadVotes then replaces
	 * it with the stored cResponse when rows exist.
	 */
	String response = null;
	
    protected IDevPollView _devPollView;
    
    /**
     * Filter ids passed to FilterRequestLocal.RunFilter for updating a vote row, reading session
     * authors, inserting a vote row and inserting a live result.
     */
    static int FID_BEE_MC_UPDATEQNRESULT = 12003221;
    static int FID_BEE_MC_SESSION_AUTHORS = 12003905;
    static int FID_BEE_MC_INSERTQNRESULT_NEW = 12003910;
    static int FID_MCLIENT_INSERT_LIVEQNRESULT = 12003663;
    
    
    /**
     * Used by Clone, which fills in the layout fields itself.
     */
    public PollView()
    {        
    }
    
    public PollView(Layout  inLayout, LayoutCell inCell, DAOADTComposite dao)
    {
        super(inLayout, inCell, dao);
    }
    @Override
    public Composite Clone(Layout layout, LayoutCell cell)
    {
        // The clone shares the composite DAO but starts with empty votes, no poll and question
        // zero.
        PollView res = new PollView();
        res._layout = layout;
        res._layoutCell = cell;
        res._daoADTComposite = _daoADTComposite;

        return res;
    }

	/**
	 * Requires poll to be parsed; fills votes so that index i holds the stored answer for
	 * poll.Questions[i].
	 */
	private void LoadVotes()
	{
		String currentLeadId = ActionRequestLocal.GetCurrentLeadID();
		// For a lead object the current lead id is the relation id; for every other type the
		// composite's instance id is used.
		String objectInstanceId = (objectType != Constants.ObjectIds.OBJID_LEAD)?Integer.toString(getInstanceId()):currentLeadId;
		
		String[] params = {Integer.toString(objectType), objectInstanceId};
		DAOInstanceData fres = StoreMgr.FilterResultStore.GetRowsForRawSQL(VOTESSELECT, params, _layout.getEventId());
		// With a null RecordList, votes stays empty and showQuestion later creates a blank vote
		// for each question as it is shown.
		if (fres.RecordList != null)
		{
			int i = 0;
			int recordCount = fres.RecordList.size();

			Vector allVotes = new Vector();
			for (i = 0; i < recordCount; i++)
			{
				DAOADTVote vote = new DAOADTVote();
				DAOInstanceData ins = (DAOInstanceData)(fres.RecordList.elementAt(i));

				vote.Id = ((DAOPropertyData)(ins.DataList.elementAt(0))).Value;
				vote.LocalId = ((DAOPropertyData)(ins.DataList.elementAt(1))).Value;
				vote.QuestionId = Integer.parseInt(((DAOPropertyData)(ins.DataList.elementAt(2))).Value);
				vote.OptionId = Integer.parseInt(((DAOPropertyData)(ins.DataList.elementAt(3))).Value);
				vote.Data = ((DAOPropertyData)(ins.DataList.elementAt(4))).Value;
				vote.IsDeleted = Integer.parseInt(((DAOPropertyData)(ins.DataList.elementAt(5))).Value);
				vote.ObjectType = Integer.parseInt(((DAOPropertyData)(ins.DataList.elementAt(6))).Value);
				vote.InstanceId = Integer.parseInt(((DAOPropertyData)(ins.DataList.elementAt(7))).Value);

				allVotes.addElement(vote);
				// Overwritten on every row, so the cResponse of the last row read is kept.
				response = ((DAOPropertyData)(ins.DataList.elementAt(8))).Value;
			}

			for (i = 0; i < poll.Questions.length; i++)
			{
				// allVotes never shrinks, so this stops the loop only when the query returned no
				// rows at all.
				if (allVotes.size() <= 0)
					break;
				
				int questionId = poll.Questions[i].Id;
				int questionObjType = poll.Questions[i].ObjectType;
				int questionInstanceId = poll.Questions[i].InstanceId;
				DAOADTVote pvote = new DAOADTVote();				
				int vpos = 0;
				for (vpos = 0; vpos < allVotes.size(); vpos++)
				{
					DAOADTVote vote = (DAOADTVote)allVotes.elementAt(vpos);
					// Instance id is part of the match because expanded author questions share one
					// question id and differ only by instance.
					if(vote.QuestionId.intValue()== questionId && vote.ObjectType == questionObjType && vote.InstanceId == questionInstanceId)
					{
						//Changes to Multi Select feature, grouping all selected checkboxed and displayed as One object
						if(poll.Questions[i].SelectionType == Constants.Poll.SelectionType.Multiple && !(poll.Questions[i].Type == Constants.Poll.QuestionType.CommentOnly))
						{
							if(pvote.RecordList == null)
								pvote.RecordList = new Vector();
							pvote.RecordList.add(vote);
						}
						else						
						{	
							votes.addElement(vote);
							break; // break if Single Select. In case of Multi select , need to iterate through entire list to get all options
						}
					}
				}	
				// Multi-select questions always get a grouping vote, even when no stored rows
				// matched, so its RecordList may stay null and the vote is treated as a single
				// vote later.
				// A single-select question with no stored vote gets an empty one, so the votes of
				// the later questions keep their indexes.
				if((poll.Questions[i].SelectionType == Constants.Poll.SelectionType.Multiple && !(poll.Questions[i].Type == Constants.Poll.QuestionType.CommentOnly)) || votes.size() <= i){
					// For three single-select questions where only the third has a stored row,
					// blank votes are added at i=0 and i=1, so the matched vote lands at index 2.
					pvote.QuestionId = questionId;
					pvote.ObjectType = questionObjType;
					pvote.InstanceId = questionInstanceId;
					votes.addElement(pvote);
				}
				
			}
		}
	}

    @Override
    public void Load(Cookie inCookie, int objectInstanceId)
    {
        // The instance id must be set first, because reConstructPoll and LoadVotes read it back
        // through getInstanceId.
        setInstanceId(objectInstanceId);     
        objectType = getObjectType();
        
        // The integer id is concatenated into the SQL; the object-type checks below replace this
        // default with a lookup through the owning record.
        String sqlGetPoll = "SELECT Json FROM Poll WHERE Id = " + Integer.toString(objectInstanceId);
        
        // Stays empty for the default and question types; it is only run for the three types that
        // assign it.
        String endTimeToExecute = "";
        if (getObjectType() == Constants.ObjectIds.OBJID_CONFERENCE_EVENT){
        	sqlGetPoll = "SELECT Json FROM Poll WHERE Id = (SELECT Poll FROM Agenda WHERE Id = " + Integer.toString(objectInstanceId) + ")";
        	endTimeToExecute = PollView.AGENDAENDTIME;
        }
        
        if (getObjectType() == Constants.ObjectIds.OBJID_VENDOR){
        	sqlGetPoll = "SELECT Json FROM Poll WHERE Id = (SELECT cExhibitorFBPoll FROM Exhibitor WHERE Id = " + Integer.toString(objectInstanceId) + ")";
        	endTimeToExecute = PollView.EXHIBITORFEEDBACK_ENDTIME;
        }
        
        if (getObjectType() == Constants.ObjectIds.OBJID_CONFEX_PAPER){
        	sqlGetPoll = "SELECT Json FROM Poll WHERE Id = (SELECT cPoll FROM ConfexPaper WHERE cId = " + Integer.toString(objectInstanceId) + ")";
        	endTimeToExecute = PollView.PAPERENDTIME;
        }
        
        // A question object reads a single question's JSON into liveQuestion, and poll stays null,
        // so the whole poll path below is skipped.
        if (getObjectType() == Constants.ObjectIds.OBJID_QUESTION)
        	sqlGetPoll = "SELECT cJson FROM Question WHERE cId = " + Integer.toString(objectInstanceId);
        	
		// Global config 2814 decides whether votes are submitted to the server
		workConnected = StoreMgr.getGlobalConfig(_layout.getEventId()).GetValue(Integer.toString(Constants.GlobalConfigId.GCID_MC_SURVEY_ONLINE)).equals("1");
        
		// first load the Poll master
        DAOInstanceData result = StoreMgr.FilterResultStore.GetRowsForRawSQL(sqlGetPoll, null, _layout.getEventId());
        
        // Only the first column of the first row is read.
        if (result != null && result.RecordList.size() > 0) 
		{
        	if(objectType == Constants.ObjectIds.OBJID_QUESTION)
        	{        		
                try
                {
                    DAOPropertyData jsonColumn = (DAOPropertyData)((DAOInstanceData)(result.RecordList.elementAt(0))).DataList.elementAt(0);
                    JSONObject questionJson = new JSONObject(jsonColumn.Value);                    
                    
                    liveQuestion = new DAOADTPollQuestion();
                    liveQuestion.fromJSON(questionJson);
                    
                }
                catch (Exception excp)
                {
                	RenvoliaException.InnerException(excp);
        	        setStatus("Failed to load the poll.", 3);
        	        return;
                }
                // A failed parse has returned above, so liveQuestion is parsed here.
                if(liveQuestion.Options.length <= 0)
                	return;
                else
                	showLiveQuestion();
        	}        	
        	
        	else
        	{
                // Parse the poll JSON
                try
                {
                    DAOPropertyData jsonColumn = (DAOPropertyData)((DAOInstanceData)(result.RecordList.elementAt(0))).DataList.elementAt(0);
                    JSONObject pollJson = new JSONObject(jsonColumn.Value);                    

                    poll = new DAOADTPoll();
                    poll.fromJSON(pollJson);
                    
                    // Default end date taken from the poll's own EndTime, converted to ticks and
                    // parsed as a long.
                    endDate = new Date(Long.parseLong(Utilities.jsonStringToDateTicks(poll.EndTime)));
                    
                    if (objectType == Constants.ObjectIds.OBJID_CONFERENCE_EVENT || objectType == Constants.ObjectIds.OBJID_CONFEX_PAPER || objectType == Constants.ObjectIds.OBJID_VENDOR)
                    {
                    	// Change the end date to the end time plus the configured number of minutes
                    	DAOInstanceData endTimeResult;
                    	// The exhibitor query has no placeholder, so it gets no parameters.
                    	if(objectType == Constants.ObjectIds.OBJID_VENDOR)
                    		endTimeResult = StoreMgr.FilterResultStore.GetRowsForRawSQL(endTimeToExecute, null, _layout.getEventId());
                    	else
                    		endTimeResult = StoreMgr.FilterResultStore.GetRowsForRawSQL(endTimeToExecute, new String[]{Integer.toString(objectInstanceId)}, _layout.getEventId());
                    	
                    	// An empty result throws here and lands in the catch below, but poll has
                    	// already been assigned, so the questions are still shown with the end
                    	// date taken from the poll.
                    	DAOPropertyData endTimeColumn = (DAOPropertyData)((DAOInstanceData)(endTimeResult.RecordList.elementAt(0))).DataList.elementAt(0);
                    	endDate = new Date(Long.parseLong(endTimeColumn.Value)); 
                    	
                    }
                    
                    // New response id for this load; LoadVotes may replace it with the stored one.
                    response =  Utilities.getId(_layout.getEventId());
                }
                catch (Exception excp)
                {
                	RenvoliaException.InnerException(excp);
        	        setStatus("Failed to load the poll.", 3);
                }  
        	}
        }

		if (poll != null)
		{
			
			// Expansion runs before LoadVotes and before totalQCount is set, so stored votes are
			// matched against author instance ids and the count covers the expanded list.
			if(objectType == Constants.ObjectIds.OBJID_CONFERENCE_EVENT)
				reConstructPoll(poll);
			
			// load the locally saved votes
			if ((workConnected == false || poll.Type == 6) && poll.VoteType != 2)
			{				
				// When this is skipped, votes starts empty and showQuestion supplies a blank vote
				// for each question.
				LoadVotes();
			}
			
			totalQCount = poll.Questions.length;

			currentQNo = 0;
			showQuestion(currentQNo);
		}
    }  
    
	/**
	 * replaces the {@link ConstantString.Misc.AUTHOR_SURVEY_KEY} with each of the awareness(session) speakers. 
	 * @param poll
	 */
	public void reConstructPoll(DAOADTPoll poll){
		
		Vector inputVector = new Vector();
		// The vector carries the session's instance id as the filter's only input.
		inputVector.add(Integer.toString(getInstanceId())); //awareness object id is needed as a parameter 
		DAOInstanceData authorsResult = null;
		// authorsResult is only filled for object type 23003; Load calls this method only for that type.
		if(getObjectType() == Constants.ObjectIds.OBJID_CONFERENCE_EVENT)
		{
			try{
				authorsResult = FilterRequestLocal.RunFilter(PollView.FID_BEE_MC_SESSION_AUTHORS, inputVector,  _layout.getEventId());	
			}catch(Exception e){
				// On failure authorsResult stays null, so authorsList is empty and every question
				// containing the key is dropped from the rebuilt list.
				e.printStackTrace();
			}
		}
		
		Vector authorsList = new Vector();
		int records = (authorsResult != null && authorsResult.RecordList != null) ? authorsResult.RecordList.size() : 0;
		
		if(authorsResult != null && authorsResult.RecordList != null)			
			for(int i = 0 ; i < records;  i++)
			{
				DAOInstanceData dao = (DAOInstanceData)authorsResult.RecordList.elementAt(i);
				// Column 0 holds the author name and column 1 the instance id.
				String name = ((DAOPropertyData)dao.DataList.elementAt(0)).Value;
				int instanceId = Integer.parseInt(((DAOPropertyData)dao.DataList.elementAt(1)).Value);
				authorsList.addElement(new Author(Constants.ObjectIds.OBJID_CONFEXROLE, instanceId, name)); 
			}
		
		// Order is renumbered from 1 across the rebuilt list; for questions A, B (with the key)
		// and C and two authors, the orders are A=1, B for author one=2, B for author two=3, C=4.
		int order = 1;
		Vector newQuestions = new Vector(); // this vector holds the recontstructed list of questions, 
											// similar to poll.question but with the replaced author name.
		
		for(int qid = 0 ; qid < poll.Questions.length; qid++)
		{
			String qtext = poll.Questions[qid].Text;
			if(qtext.toLowerCase().contains(ConstantString.Misc.AUTHOR_SURVEY_KEY.toLowerCase()))//if the questions contain the KEYWORD then create multiple questions each having an author.
			{
				for(int a = 0; a < authorsList.size(); a++)
				{
					Author auth = (Author)authorsList.elementAt(a);
					// Each author gets its own clone so that text, order and instance id differ
					// per copy; questions without the key are reused and their Order is changed in
					// place.
					DAOADTPollQuestion question = poll.Questions[qid].clone();
					qtext = question.Text; 
					// (?i) makes the match case-insensitive. The key is used as a regular
					// expression and the name as a replacement string, so characters such as $ or
					// \ in either are interpreted by replaceAll.
					qtext = qtext.replaceAll("(?i)" + ConstantString.Misc.AUTHOR_SURVEY_KEY, auth.name);
					question.Text = qtext; //change the poll question with authors name.
					question.Order = order;
					question.ObjectType = Constants.ObjectIds.OBJID_CONFEXROLE;
					question.InstanceId = auth.instanceId;
					newQuestions.addElement(question);
					order++;
				}
			}
			else
			{
				DAOADTPollQuestion question = poll.Questions[qid];
				question.Order = order;
				newQuestions.addElement(question);				
				order++;
			}
		}
		
		DAOADTPollQuestion[] qa = new DAOADTPollQuestion[newQuestions.size()];
		for(int iqa = 0; iqa < newQuestions.size(); iqa++)
			qa[iqa] = (DAOADTPollQuestion)newQuestions.elementAt(iqa);
		
		poll.Questions = qa;
	}
    
    // function to load LiveQuestion
    public void showLiveQuestion(){
		String [] para = {Integer.toString(liveQuestion.Id)};
		DAOInstanceData liveResults = StoreMgr.FilterResultStore.GetRowsForRawSQL(OPTIONSELECT, para, _layout.getEventId());
		boolean alreadyAnswered = false;
		// Any stored row for this question counts as already answered.
		if(liveResults.RecordList != null && liveResults.RecordList.size() > 0){
			alreadyAnswered = true;
		}	
		_devPollView.showLiveQuestion(liveQuestion,alreadyAnswered);	
		
		// When no response is stored yet, add submit as action
		if(!alreadyAnswered)
		{
			    // The 36 matches the command notifyAction treats as Submit, which routes to
			    // submitLivePoll for question objects.
			    _devComposite.createActionPanel(get_container());
	            _devComposite.addActionBottom("Submit", null,
	                    36, 0, null);
	            _devComposite.redrawActions();         			
		}
		
	}  

    public void showQuestion(int inQuestionNo)
    {
        // Counts the actions added so far, giving each bottom action its slot in order.
        int position = 0;
        // Navigation moves one step at a time from 0, so votes is normally exactly inQuestionNo
        // long here and the blank vote goes at the end; insertElementAt throws if the index is
        // past the vector's size.
        if (votes.size() < inQuestionNo + 1)
        {
            DAOADTVote vote = new DAOADTVote();
            vote.QuestionId = new Integer(poll.Questions[inQuestionNo].Id);
            vote.ObjectType = new Integer(poll.Questions[inQuestionNo].ObjectType);
            vote.InstanceId = new Integer(poll.Questions[inQuestionNo].InstanceId);
            
            votes.insertElementAt(vote, inQuestionNo);
        }

        DAOADTPollQuestion question = poll.Questions[inQuestionNo];
        DAOADTVote vote = (DAOADTVote)votes.elementAt(inQuestionNo);
        _devPollView.showQuestion(question, vote, totalQCount);

        //Create Action Panel
        _devComposite.createActionPanel(get_container());

        // Add Next/Submit;
        if (IsNextAvailable())
        {
            // Commands 8, 36 and 7 are the values notifyAction handles as Next, Submit and
            // Previous.
            _devComposite.addActionBottom((poll.Type == 6)?"Save/Continue":"Next", null,
                    8, position++, null);
        }
        else
        {
	        // Submit appears on the last question only while CompareDates returns 1 for the end
	        // date against the current time; otherwise the last question offers no Submit.
	        if (Application.getTheApp().GetDeviceFactory().GetUtil().CompareDates(endDate, new Date()) == 1)
	        {
	            _devComposite.addActionBottom("Submit", null,
	                    36, position++, null);
	        }
        }

        // Add Prev;
        if (IsPreviousAvailable())
        {
            _devComposite.addActionBottom("Previous", null,
                    7, position++, null);
        }

        _devComposite.redrawActions();         
    }    

    @Override
    public void notifyAction(String inCommand)
    {

        // A command that is not an integer throws NumberFormatException here.
        int param = Integer.parseInt(inCommand);
        if (param == 8)
        {
            DAOADTVote vote = _devPollView.getVote();
            if (validateVote(vote) == true)
            {
                // Only a validated vote replaces the stored one on Next, so an invalid entry
                // leaves the previous value in votes.
                votes.setElementAt(vote, currentQNo);
                // Save right away for type 6 polls, and for local polls while the end date check passes.
                if (poll.Type == 6 || (workConnected == false &&
					 Application.getTheApp().GetDeviceFactory().GetUtil().CompareDates(endDate, new Date()) == 1)) 
                    saveQuestionResponse(vote);

                // On the last question Next is not offered, so this check only blocks a stray
                // command.
                if (IsNextAvailable())
                {
                    currentQNo++;
                    _devPollView.clearField();
                    showQuestion(currentQNo);
                }   
            }
        }
        
        if (param == 7)
        {    
            DAOADTVote vote = _devPollView.getVote();
            // Previous stores the vote without validation, so partial edits survive moving back.
            votes.setElementAt(vote, currentQNo);

            if (IsPreviousAvailable())
            {
                currentQNo--;
                _devPollView.clearField();
                showQuestion(currentQNo);
            }
        }
        
        if (param == 36)
        {
        	if(objectType == Constants.ObjectIds.OBJID_QUESTION)
        	{
        		submitLivePoll();
        	}
        	else
        	{

        		DAOADTVote vote = _devPollView.getVote();
        		// The vote is stored before validation, so an invalid entry is kept for the user
        		// to correct.
        		votes.setElementAt(vote, currentQNo);
            
        		if(validateVote(vote) == true)
        		{
        			votes.setElementAt(vote, currentQNo);
        			submitPollResponse();
        		}
        	}
        }
        
        if (param == -1)
        {
            _devPollView.clearField();
            // Command -1 is not added by this class's own action panels.
            _devPollView.showPollResult(poll.Id);            
        }
        
    }
    
    //saves the responses for Live poll

    public void saveLivePollResponses(Integer[] votes)
    {
		try
		{
			String leadId = Utilities.getId(_layout.getEventId());
			String questionId = Integer.toString(liveQuestion.Id);
			String optionId = null;
						
			// Each selected option becomes its own row with a fresh numeric id; the parameter
			// hides the votes field.
			for(int index = 0; index < votes.length; index++){
				optionId = Integer.toString(votes[index]);
				// If one insert fails, the rows already inserted stay and the rest are skipped.
				String resultId = Integer.toString(Utilities.getNumericId(_layout.getEventId()));	
				
				Vector inputParams = new Vector();
				inputParams.addElement(resultId);
				inputParams.addElement(leadId);
				inputParams.addElement(questionId);
				inputParams.addElement(optionId);
				
				
				FilterRequestLocal.RunFilter(FID_MCLIENT_INSERT_LIVEQNRESULT,inputParams, _layout.getEventId());				
			}
		}
		catch(Exception ex)
		{
			Trace.WriteInfo("PollView.saveLivePollResponses", ex.getMessage());
			setStatus("Save failed. Error - " + ex.toString(), 3);		
		}
    }
    

    /** Returns false when a vote could not be saved; the failure is shown as the status. */
    public boolean saveQuestionResponse(DAOADTVote vote)
    {
    	// Starts true and only turns false on a failed insert or update.
    	boolean saved = true;
    	if(vote.RecordList != null)
    	{
    		for(int i = 0; i < vote.RecordList.size(); i++)
    		{
    			DAOADTVote tempVote = (DAOADTVote)vote.RecordList.elementAt(i);
    			// Child votes take ObjectType and InstanceId from the grouping vote, which carries
    			// the question's values.
    			tempVote.ObjectType = vote.ObjectType;
    			tempVote.InstanceId = vote.InstanceId;
    			// The recursive call runs before the && so every child is attempted even after an
    			// earlier failure.
    			saved = saveQuestionResponse(tempVote) && saved;
    		}
    	}
    	else
    	{ 	
	    	try
			{
				String currentLeadId = ActionRequestLocal.GetCurrentLeadID();
				String objectInstanceId = (objectType != Constants.ObjectIds.OBJID_LEAD)?Integer.toString(getInstanceId()):currentLeadId;
				
				boolean shouldInsert = false;
				String qnrId = Integer.toString(poll.QnrId);
				String parentId = objectInstanceId;
			   
				// A vote without an Id gets new ids written back into it, so a later save of the
				// same vote, for example on Next and then Submit, takes the update path.
				if (vote.Id == null)
				{
					shouldInsert = true;
					vote.Id = Integer.toString(Utilities.getNumericId(_layout.getEventId()));
					vote.LocalId = Utilities.getId(_layout.getEventId());
				}
				
				String id = vote.Id;
				String localId = vote.LocalId;
				String questionId = Integer.toString(vote.QuestionId.intValue());
				String optionId = Integer.toString(vote.OptionId);
				// A null comment is stored as an empty string.
				String comments = (vote.Data != null) ? vote.Data : "";
				String isDeleted = Integer.toString(vote.IsDeleted);
				// This local hides the field; the insert passes the field as the relation type and
				// this value as the vote's own object type.
				String objectType = Integer.toString(vote.ObjectType);
				String instanceId = Integer.toString(vote.InstanceId);
				
				
				Vector inputParams = new Vector();				   
				if (shouldInsert == true)
				{
					inputParams.addElement(id);					
					inputParams.addElement(localId);
					inputParams.addElement(qnrId);
					inputParams.addElement(questionId);
					inputParams.addElement(optionId);
					inputParams.addElement(comments);
					inputParams.addElement(Integer.toString(this.objectType));
					inputParams.addElement(parentId);
					inputParams.addElement(response);
					inputParams.addElement(isDeleted);
					inputParams.addElement(objectType);
					inputParams.addElement(instanceId);
					
					FilterRequestLocal.RunFilter(FID_BEE_MC_INSERTQNRESULT_NEW,inputParams, _layout.getEventId());
				}
				else
				{
					// The update changes only option, comment and deleted flag, keyed by the local
					// id.
					inputParams.addElement(localId);
					inputParams.addElement(optionId);
					inputParams.addElement(comments);
					inputParams.addElement(isDeleted);
	
					FilterRequestLocal.RunFilter(FID_BEE_MC_UPDATEQNRESULT,inputParams, _layout.getEventId());
				}
	
			}
			catch(Exception ex)
			{
				Trace.WriteInfo("PollView.submitPollResponse", ex.getMessage());
				setStatus("Save failed. Error - " + ex.toString(), 3);		
				// The error is already shown as the status, so the caller only needs to stop.
				saved = false;
			}
    	}
    	return saved;
    }

    public void submitLivePoll(){
        
    	Integer votes[] = _devPollView.getLiveVotes();
    	int len = votes.length;
    		
    	
    	// An empty selection is refused before any request is made.
    	if( len <= 0){
    		setStatus("Please select a response before you proceed.", 2);
    		return;
    	}
    	
    	
    	try{
            String userId = Integer.toString(Application.getUserId(_layout.getEventId()));

            // The selected option array is carried in the cookie so that Notify can write the same
            // options locally after the server accepts them.
            CommMgr.execute(true, new Cookie("CU_SUBMIT_LIVE_FEEDBACK", null, votes, _layout.getEventId()), "CU_SUBMIT_LIVE_FEEDBACK", this, 
                    new Object[] {Integer.toString(liveQuestion.Id),votes,userId});           			
    	}
    	catch(Exception ex){
    		RenvoliaException.InnerException(ex);
    		setStatus("Save failed. Error - " + ex.toString(), 3);
    	}
    }

    public void submitPollResponse()
    {
		// Sends to the server only when online submission is enabled and the poll type is not 6;
		// other polls are saved locally below.
		if( true == this.workConnected && poll.Type != 6 )
		{ 
			int i;
			Vector voteList = new Vector();
			for(i = 0; i < votes.size(); i++)
			{
				DAOADTVote vote = (DAOADTVote)votes.elementAt(i);
				
				if(vote.RecordList != null)
				{
					for(int j = 0; j < vote.RecordList.size(); j++)
					{
						DAOADTVote tempvote = (DAOADTVote)vote.RecordList.elementAt(j);
						tempvote.ObjectType= vote.ObjectType;
						tempvote.InstanceId= vote.InstanceId;
						// Deselected children are dropped; for a group with three children where
						// one has IsDeleted 1, two votes are sent.
						if(tempvote.IsDeleted == 0)
							voteList.add(tempvote);
					}
				}
				else
					voteList.add(vote);
			}
			DAOADTVote[] votesData = new DAOADTVote[voteList.size()];
			voteList.toArray(votesData);
		  try
		  {
			  //send awareness votes to server
			  CommMgr.execute(true, new Cookie("CU_SUBMIT_FEEDBACK", _layout.getEventId()), "CU_SUBMIT_FEEDBACK", this, 
	                   new Object[] {Integer.toString(this.getObjectType()), Integer.toString(this.getInstanceId()), 
	                    Integer.toString(poll.QnrId), votesData, Integer.valueOf(Application.getUserId(_layout.getEventId()))});
	      
	      }
	      catch (Exception excp)
	      {  
	          RenvoliaException.InnerException(excp);
	          setStatus("Save failed. Error - " + excp.toString(), 3);
	      }
    	}
    	else // client based poll
    	{
	        String endTime = poll.EndTime;
	        endTime = Utilities.jsonStringToDateTicks(endTime);
	        
	        String formattedEndTime = Application.getTheApp().GetDeviceFactory().GetUtil().getDateTimeString("yyyy-MM-dd HH:mm:ss", new Date(Long.parseLong(endTime)));
	        
    		try
    		{
	    		for(int i=0; i < votes.size(); i++)
	    		{
	    			// Stops at the first vote that fails to save; saveQuestionResponse has already
	    			// set the error status.
	    			if (!saveQuestionResponse((DAOADTVote)votes.elementAt(i)))
	    				return;
	    		}
	    		
    			setStatus((poll.Type == 6)?"Saved.":"Thank you for your feedback.", 1);
                // Local rows are pushed to the server right away when a connection exists.
                if (Application.getTheApp().isConnected().isConnected())
                    Application.getTheVM().DoForwardSync(_layout.getEventId());
    			    			
                // show the poll result right away when the poll is configured for it
                if (objectType == Constants.ObjectIds.OBJID_POLL && poll.ResultType == 2)
                {
                    if (Application.getTheApp().isConnected().isConnected())
                    {
                        _devPollView.clearField();
                        _devPollView.showPollResult(poll.Id);
                        // Returning here skips setDirty and the layout notification below.
                        return;
                    }
                }
                setDirty(false);
	            // Tells the layout a vote was cast, passing this cell's ordinal.
	            _layout.Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_VOTE_POLL, _layoutCell._daoLSCell.Ordinal,
	            		null, "","", "");
		
       		}
    		catch(Exception ex)
    		{
    			Trace.WriteInfo("PollView.submitPollResponse", ex.getMessage());
    			setStatus("Save failed. Error - " + ex.toString(), 3);		
    		}
    	}
	} // end of submit method
    
    
    @Override
    public void Notify(ExecutionContext inExCntx, Response notificationResponse)
    {
    	Cookie cookie = (Cookie)(inExCntx.getCookie());    	    	    	
    	
    	// The two branches are told apart only by the cookie's method name.
    	if(cookie.getMethod().equals("CU_SUBMIT_FEEDBACK"))
    	{
    		ErrorObject errorObj = notificationResponse.getError();
    		if(errorObj.getErrorCode() == 0)
    		{
    			DAOADTPollResult res = null;
    			if(notificationResponse.getRetObject() != null)
    			{
    				res = (DAOADTPollResult)notificationResponse.getRetObject();
    			}
    			
    			if(res != null)
    			{
    				setStatus(res.Message, 1);
    				// A nonzero result code keeps the form as it is, with the server's message
    				// shown.
    				if(res.ErrorCode != 0)
						return;
    			
					// Clear the current data and display the poll result.
					_devPollView.clearField();
					// A successful result replaces the questions with the poll results.
					_devPollView.showPollResult(poll.Id);
    			}
    			else
    			{
    				// With no result object, the submission counts as done and the layout is
    				// notified as in the local path.
    				setStatus("Thank you for your feedback.", 1);
    				setDirty(false);
    	            _layout.Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_VOTE_POLL, _layoutCell._daoLSCell.Ordinal,
    	            		null, "","", "");
    			}	
    		}
    		else
    		{
    			setStatus(errorObj.getErrorMsg(), 3);
    		}
    	}
    	
    	if(cookie.getMethod().equals("CU_SUBMIT_LIVE_FEEDBACK"))
    	{
    		//if success then insert the selected aletrnatives into livqnresult table
    		ErrorObject errorObj = notificationResponse.getError();
    		if(errorObj.getErrorCode() == 0)
    		{    			
    			DAOADTPollResult res = null;
    			if(notificationResponse.getRetObject() != null)
    			{
    				res = (DAOADTPollResult)notificationResponse.getRetObject();
    			}
    			
    			if(res == null)
					setStatus("Your feedback couldn't be submitted now. Please try again later.", 1);
    			else{
					setStatus(res.Message, 1);
    				if(res.ErrorCode != 0){
						
						// For code -100 the view navigates back, yet it still clears the fields
						// and redraws the live question below.
						if(res.ErrorCode == -100)
							Application.getTheLM().goBack(true);
						
						// Clear the current data and show the live question again.
						_devPollView.clearField();
						showLiveQuestion();	
					}
    				else{  					
    					// Only after the server accepts are the chosen options written to the
    					// local live-result table, so showLiveQuestion will later treat the
    					// question as answered.
    					Integer votes[] = (Integer[])cookie.getContext2();						
						saveLivePollResponses(votes);
						Application.getTheLM().goBack(true);						
    				}						
    			}
    				
    		}
    		else
    		{
				setStatus("Your feedback couldn't be submitted now. Please try again later.", 3);
    		}
    	}
    }    
    

    public boolean validateVote(DAOADTVote inVote)
    {
        // Validates against the question at currentQNo, so the vote must belong to the question
        // being shown.
        DAOADTPollQuestion question = poll.Questions[currentQNo];
        boolean res = true;
        String error = null;
        if (Constants.Poll.QuestionType.Comment == question.Type || Constants.Poll.QuestionType.CommentOnly == question.Type)
        {
        	if (Constants.Poll.QuestionType.Comment == question.Type && question.SelectionType == Constants.Poll.SelectionType.Multiple) // comment if MULTIPLESELECT
        	{
        		for( int i = 0; i <  inVote.RecordList.size(); i++)
        		{
        			DAOADTVote tempVote = (DAOADTVote)inVote.RecordList.elementAt(i); 
		            // In a multi-select comment question, children with OptionId -1 hold free
		            // text; only those are length-checked.
		            if (tempVote.OptionId == -1) //free text comment. check for the length.
		            {
		                if (tempVote.Data != null && tempVote.Data.length() > 500)
		                {
		                    error = "Comment should not exceed 500 character." ;
		                	res = false;
		                }
		            }
        		}
        	}
        	else
        	{
	            // Single-select and comment-only answers keep their text on the vote itself.
	            if (inVote.Data != null && inVote.Data.length() > 500)
	            {
	                res = false;
	                error = "Comment should not exceed 500 character." ;
	            }
        	}
        }
        // Check for the answered option
        if ((Constants.Poll.QuestionType.CommentOnly != question.Type)) // qtype = 3 -- is for text box question. below we need check for selected options for choice question qtype = 1,2, listq qtype = 4 
        {
        	
        	if (question.SelectionType == Constants.Poll.SelectionType.Multiple) // comment if MULTIPLESELECT
        	{
        		boolean selected = false; // initially set it as false, if atleast one is checked then it will be set as true.
	        	for( int i = 0; i <  inVote.RecordList.size(); i++)
	        	{
	    			DAOADTVote tempVote = (DAOADTVote)inVote.RecordList.elementAt(i); 
		            // Free-text children and deselected children do not count as a selection.
		            if(tempVote.OptionId != -1 && tempVote.IsDeleted == 0) //free text comment option should ne be checked here.
		            {
		            	selected = true;
		            }                	        				
	        	}
	        	// A comment refused above stays refused.
	        	if (!selected)
	        	{
	        		res = false;
	        		error = "Please select a response before you proceed.";
	        	}
			}
        	else
        	{
        		// A single-select vote needs a positive option id; blank votes from showQuestion
        		// fail this check.
        		if (inVote.OptionId <= 0){
                	res = false;
                	error = "Please select a response before you proceed.";
                }
        	}
        }
                 
        // Only the last message set is shown; a comment over 500 characters with no option chosen
        // shows the selection message.
        if (error != null && error.length() > 0)
            setStatus(error, 2);

        return res;
    }

    public boolean IsNextAvailable()
    {
        // With totalQCount 3, Next is available at question 0 and 1 but not at 2.
        return (totalQCount > currentQNo + 1);
    }

    public boolean IsPreviousAvailable()
    {
        return (currentQNo != 0);
    }
    
    @Override
    public String getValue(String inName)
    {
        return null;
    }
    
    @Override
    public void setValue(String inName, String inValue)
    {
    }
    
    @Override
    public void Render(Vector inControlArray)
    {
        super.Render(inControlArray);
        // Load and every display call rely on this cast view, so Render must come first.
        _devPollView = (IDevPollView)getDevComposite();
    }

	@Override
	public void Load2(Cookie inCookie, String inXtra)
	{	
	}

	@Override
	public void New()
	{
	}

	@Override
	public void Reset()
	{
	}
	
}
