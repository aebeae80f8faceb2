package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.serialization.DAOADTPollQuestion;
import renvolia.mobile.framework.serialization.DAOADTVote;

/**
 * Device side of a poll composite (implemented by ADDPollView): shows one question at a time and
 * gives back the user's answer.
 */
public interface IDevPollView extends IDevComposite {
  /**
   * vote holds the stored answer to show (OptionId, Data, or child votes in RecordList for a
   * multiple choice question); totalCount is the number of questions.
   */
  void showQuestion(DAOADTPollQuestion question, DAOADTVote vote, int totalCount);
  
  /**
   * A live question; alreadyAnswered shows it without letting the user answer again.
   */
  void showLiveQuestion(DAOADTPollQuestion question, boolean alreadyAnswered);
  
  /**
   * The answer now on screen: OptionId (-1 for free text, with Data), or child votes in
   * RecordList for a multiple choice question.
   */
  DAOADTVote getVote();
  
  /**
   * The option ids selected for the live question.
   */
  Integer[] getLiveVotes();
  
  /**
   * Takes the poll's Id rather than a question. A poll with ResultType 2 shows its result after
   * voting.
   */
  void showPollResult(int pollId);
  
  /**
   * Clears the user's input for the question now on screen.
   */
  void clearField();
}
