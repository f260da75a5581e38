/*
 * Defines the content categories twice, as an enum and as hyphenated string codes, and links them
 * through two read-only maps: one from code to enum for parsing, and one from enum to the label
 * shown for launching that content. Each map is filled in the instance initializer of an anonymous
 * HashMap subclass and then wrapped unmodifiable, so both are fixed once the class loads. The
 * string-to-enum method throws on each call, so the only working conversion here is the map
 * lookup.
 */
package com.altelin.android.constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides the many types of <strong>content type</strong> which are
 * used through out the application, together with maps between their String
 * representation and {@link ContentTypes}.
 * 
 */
public class ContentConstant {

	/**
	 * Enum for all the type of possible {@link ContentTypes}
	 */
	public enum ContentTypes {
		/**
		 * Ordinals follow this declaration order, so inserting a constant shifts the ordinal of
		 * each one after it. NONE has no string code and appears in neither map, so no lookup ever
		 * produces it.
		 */
		NONE, CHAPTER, TOPIC, SUB_TOPIC, SUB_SUB_TOPIC, SUB_SUB_SUB_TOPIC, SUB_SUB_SUB_SUB_TOPIC, LIVE_PAGE, HEADER, ANIMATION, TSP, AUDIO, ACTIVITY, WEBLINK, TEXT_BOOK, GLOSSARY, FACULTY_NOTES, IC_FLASH_CARD, IC_IMAGE_GALLERY, IC_MATCH_THE_ITEM, IC_NAME_THE_IMAGE, IC_CONCEPT_MAP, PRACTICE_QUESTIONS, VIDEO_LECTURE, CLASSROOM_QUESTIONS, CONCEPT_MAP, HOMEWORK, IMAGE_GALLERY, POWER_POINT, SUMMARY, KNOW_DISCOVERY, LEARN_OBJECTIVES, ADDITIONAL_RESOURCE, MODEL_PAPER, EXAM_PRACTICE, SELF_ASSESS, ZOOM_IN, WORKSHEET, ASSESSMENT_QUIZ, ASSESSMENT_MOCK, ASSESSMENT_PRACTICE_TESTS, ASSESSMENT_SUBJECTIVE_TESTS, ASSESSMENT_IIT, ASSESSMENT_INSTITUTE_TESTS,QUESTION,THIRD_PARTY
	};

	/**
	 * Codes for the nesting levels of the content outline, from chapter down through four sub-
	 * prefixes; they map to empty launch labels.
	 */
	public static final String CHAPTER = "chapter";
	public static final String TOPIC = "topic";
	public static final String SUB_TOPIC = "sub-topic";
	public static final String SUB_SUB_TOPIC = "sub-sub-topic";
	public static final String SUB_SUB_SUB_TOPIC = "sub-sub-sub-topic";
	public static final String SUB_SUB_SUB_SUB_TOPIC = "sub-sub-sub-sub-topic";

	public static final String LIVE_PAGE = "live-page";
	public static final String HEADER = "header";
	public static final String ANIMATION = "animation";
	public static final String TSP = "tsp";
	public static final String AUDIO = "audio";
	public static final String ACTIVITY = "activity";
	public static final String WEBLINK = "weblink";
	public static final String TEXT_BOOK = "text-book";
	public static final String GLOSSARY = "glossary";
	public static final String FACULTY_NOTES = "faculty-notes";
	/**
	 * The ic- codes have no hyphen inside the name part, so 'ic-flash-card' would not match.
	 */
	public static final String IC_FLASH_CARD = "ic-flashcard";
	public static final String IC_IMAGE_GALLERY = "ic-imagegallery"; // Interactive
	public static final String IC_MATCH_THE_ITEM = "ic-matchtheitem";
	public static final String IC_NAME_THE_IMAGE = "ic-nametheimage";
	public static final String IC_CONCEPT_MAP = "ic-conceptmap";

	public static final String PRACTICE_QUESTIONS = "practice-questions";
	public static final String VIDEO_LECTURE = "video-lecture";
	public static final String CLASSROOM_QUESTIONS = "classroom-questions";
	public static final String CONCEPT_MAP = "concept-map";
	public static final String HOMEWORK = "homework";
	public static final String IMAGE_GALLERY = "image-gallery";
	public static final String POWER_POINT = "power-point";
	public static final String SUMMARY = "summary";
	public static final String KNOW_DISCOVERY = "know-discovery";
	public static final String LEARN_OBJECTIVES = "learn-objectives";
	public static final String ADDITIONAL_RESOURCE = "additional-resource";
	public static final String MODEL_PAPER = "model-paper";
	public static final String EXAM_PRACTICE = "exam-practice";
	public static final String SELF_ASSESS = "self-assess";
	public static final String ZOOM_IN = "zoom-in";
	public static final String WORKSHEET = "worksheet";
	/**
	 * EPUB has no ContentTypes constant and no map entry, so looking it up in CONTENT_TYPES_MAP
	 * returns null.
	 */
	public static final String EPUB = "epub";

	public static final String ASSESSMENT_QUIZ = "assessment-quiz";
	public static final String ASSESSMENT_MOCK = "assessment-mock";
	public static final String ASSESSMENT_PRACTICE_TESTS = "assessment-practice-tests";
	/**
	 * The code ends in singular 'test' while the constant name is plural; a lookup with
	 * 'assessment-subjective-tests' returns null.
	 */
	public static final String ASSESSMENT_SUBJECTIVE_TESTS = "assessment-subjective-test";
	public static final String ASSESSMENT_IIT = "assessment-iit";
	/**
	 * The word is cut to 'insti' here, so a code spelled with 'institute' does not match.
	 */
	public static final String ASSESSMENT_INSTITUTE_TESTS = "assessment-insti-tests";

	public static final String QUESTION = "question";
	public static final String THIRD_PARTY = "thirdparty";

	/**
	 * Like EPUB, this code has no enum constant and no entry in either map.
	 */
	public static final String ASSET_ONLINE_INFO = "online-asset-info";

	/**
	 * Map to convert String value of type {@link String} to type of
	 * {@link ContentTypes}
	 */
	public static final Map<String, ContentTypes> CONTENT_TYPES_MAP = Collections
			.unmodifiableMap(new HashMap<String, ContentConstant.ContentTypes>() {

				// Needed because the anonymous HashMap subclass inherits Serializable.
				private static final long serialVersionUID = -8774938842002544132L;

				{
					// These puts run on the inner map before Collections.unmodifiableMap wraps it;
					// afterwards any put on CONTENT_TYPES_MAP throws
					// UnsupportedOperationException. Keys match exactly and case-sensitively, so
					// 'Chapter' or ' topic' returns null rather than a type.
					put(CHAPTER, ContentTypes.CHAPTER);
					put(TOPIC, ContentTypes.TOPIC);
					put(SUB_TOPIC, ContentTypes.SUB_TOPIC);
					put(SUB_SUB_TOPIC, ContentTypes.SUB_SUB_TOPIC);
					put(SUB_SUB_SUB_TOPIC, ContentTypes.SUB_SUB_SUB_TOPIC);
					put(SUB_SUB_SUB_SUB_TOPIC,
							ContentTypes.SUB_SUB_SUB_SUB_TOPIC);
					put(LIVE_PAGE, ContentTypes.LIVE_PAGE);
					put(HEADER, ContentTypes.HEADER);
					put(ANIMATION, ContentTypes.ANIMATION);
					put(TSP, ContentTypes.TSP);
					put(AUDIO, ContentTypes.AUDIO);
					put(ACTIVITY, ContentTypes.ACTIVITY);
					put(WEBLINK, ContentTypes.WEBLINK);
					put(TEXT_BOOK, ContentTypes.TEXT_BOOK);
					put(GLOSSARY, ContentTypes.GLOSSARY);
					put(FACULTY_NOTES, ContentTypes.FACULTY_NOTES);
					// Entries are grouped differently from the enum order; HashMap keeps no order,
					// so iterating the map gives an unspecified order either way.
					put(PRACTICE_QUESTIONS, ContentTypes.PRACTICE_QUESTIONS);
					put(VIDEO_LECTURE, ContentTypes.VIDEO_LECTURE);
					put(CLASSROOM_QUESTIONS, ContentTypes.CLASSROOM_QUESTIONS);
					put(CONCEPT_MAP, ContentTypes.CONCEPT_MAP);
					put(HOMEWORK, ContentTypes.HOMEWORK);
					put(IMAGE_GALLERY, ContentTypes.IMAGE_GALLERY);
					put(POWER_POINT, ContentTypes.POWER_POINT);
					put(SUMMARY, ContentTypes.SUMMARY);
					put(KNOW_DISCOVERY, ContentTypes.KNOW_DISCOVERY);
					put(LEARN_OBJECTIVES, ContentTypes.LEARN_OBJECTIVES);
					put(ADDITIONAL_RESOURCE, ContentTypes.ADDITIONAL_RESOURCE);
					put(MODEL_PAPER, ContentTypes.MODEL_PAPER);
					put(EXAM_PRACTICE, ContentTypes.EXAM_PRACTICE);
					put(SELF_ASSESS, ContentTypes.SELF_ASSESS);
					put(ZOOM_IN, ContentTypes.ZOOM_IN);
					put(WORKSHEET, ContentTypes.WORKSHEET);
					put(IC_FLASH_CARD, ContentTypes.IC_FLASH_CARD);
					put(IC_IMAGE_GALLERY, ContentTypes.IC_IMAGE_GALLERY);
					put(IC_MATCH_THE_ITEM, ContentTypes.IC_MATCH_THE_ITEM);
					put(IC_NAME_THE_IMAGE, ContentTypes.IC_NAME_THE_IMAGE);
					put(IC_CONCEPT_MAP, ContentTypes.IC_CONCEPT_MAP);

					put(ASSESSMENT_QUIZ, ContentTypes.ASSESSMENT_QUIZ);
					put(ASSESSMENT_MOCK, ContentTypes.ASSESSMENT_MOCK);
					put(ASSESSMENT_PRACTICE_TESTS,
							ContentTypes.ASSESSMENT_PRACTICE_TESTS);
					put(ASSESSMENT_SUBJECTIVE_TESTS,
							ContentTypes.ASSESSMENT_SUBJECTIVE_TESTS);
					put(ASSESSMENT_IIT, ContentTypes.ASSESSMENT_IIT);
					put(ASSESSMENT_INSTITUTE_TESTS,
							ContentTypes.ASSESSMENT_INSTITUTE_TESTS);

					put(QUESTION, ContentTypes.QUESTION);

					// THIRD_PARTY is parsed here but has no entry in LAUNCH_MESSAGES, so its label
					// lookup returns null.
					put(THIRD_PARTY, ContentTypes.THIRD_PARTY);
				}
			});

	/**
	 * Map to convert each type of {@link ContentTypes} to type of
	 * {@link String}
	 */
	public static final Map<ContentTypes, String> LAUNCH_MESSAGES = Collections
			.unmodifiableMap(new HashMap<ContentTypes, String>() {

				// Same value as the first map's; each anonymous class is separate, so the match
				// causes no conflict.
				private static final long serialVersionUID = -8774938842002544132L;

				{
					// Outline levels get an empty label, which differs from null: get returns ""
					// for these but null for NONE and THIRD_PARTY.
					put(ContentTypes.CHAPTER, "");
					put(ContentTypes.TOPIC, "");
					put(ContentTypes.SUB_TOPIC, "");
					put(ContentTypes.SUB_SUB_TOPIC, "");
					put(ContentTypes.SUB_SUB_SUB_TOPIC, "");
					put(ContentTypes.SUB_SUB_SUB_SUB_TOPIC, "");
					// Several types share one label, e.g. 'Refer Text Book' for five of them, so a
					// label cannot be turned back into a single type.
					put(ContentTypes.LIVE_PAGE, "Refer Text Book");
					put(ContentTypes.HEADER, "Heading for Sub-Topics");
					put(ContentTypes.ANIMATION, "Play Content");
					put(ContentTypes.TSP, "View It");
					put(ContentTypes.AUDIO, "Listen");
					put(ContentTypes.ACTIVITY, "Do");
					put(ContentTypes.WEBLINK, "Look Weblink");
					put(ContentTypes.TEXT_BOOK, "Refer Text Book");
					put(ContentTypes.GLOSSARY, "View");
					put(ContentTypes.FACULTY_NOTES, "Refer Text Book");
					put(ContentTypes.PRACTICE_QUESTIONS, "Refer Text Book");
					put(ContentTypes.VIDEO_LECTURE, "Play Content");
					put(ContentTypes.CLASSROOM_QUESTIONS, "Refer Text Book");
					put(ContentTypes.CONCEPT_MAP, "View It");
					put(ContentTypes.HOMEWORK, "Do");
					put(ContentTypes.IMAGE_GALLERY, "View");
					put(ContentTypes.POWER_POINT, "View");
					put(ContentTypes.SUMMARY, "View It");
					put(ContentTypes.KNOW_DISCOVERY, "");
					put(ContentTypes.LEARN_OBJECTIVES, "");
					put(ContentTypes.ADDITIONAL_RESOURCE, "View It");
					put(ContentTypes.MODEL_PAPER, "View It");
					put(ContentTypes.EXAM_PRACTICE, "View It");
					put(ContentTypes.SELF_ASSESS, "View It");
					put(ContentTypes.ZOOM_IN, "View It");
					put(ContentTypes.WORKSHEET, "View");
					// All five interactive types show the same label.
					put(ContentTypes.IC_FLASH_CARD, "View Interactive Content");
					put(ContentTypes.IC_IMAGE_GALLERY, "View Interactive Content");
					put(ContentTypes.IC_MATCH_THE_ITEM, "View Interactive Content");
					put(ContentTypes.IC_NAME_THE_IMAGE, "View Interactive Content");
					put(ContentTypes.IC_CONCEPT_MAP, "View Interactive Content");
					// Quizzes get 'Take quiz' while the other five assessment types share 'Take a
					// Test'.
					put(ContentTypes.ASSESSMENT_QUIZ, "Take quiz");
					put(ContentTypes.ASSESSMENT_MOCK, "Take a Test");
					put(ContentTypes.ASSESSMENT_PRACTICE_TESTS, "Take a Test");
					put(ContentTypes.ASSESSMENT_SUBJECTIVE_TESTS, "Take a Test");
					put(ContentTypes.ASSESSMENT_IIT, "Take a Test");
					put(ContentTypes.ASSESSMENT_INSTITUTE_TESTS, "Take a Test");
					// QUESTION's label is the lowercase word itself rather than an action phrase.
					put(ContentTypes.QUESTION, "question");
				}
			});

	/**
	 * Not implemented; always throws.
	 * 
	 * @param contentType
	 * @throws Exception
	 */
	public static ContentTypes getContentTypeFromString(String contentType)
			throws Exception {
		// contentType is never read; since the Exception is checked, each caller must catch or
		// declare it even though no input can succeed.
		throw new Exception("Not implemented");
	}
}
