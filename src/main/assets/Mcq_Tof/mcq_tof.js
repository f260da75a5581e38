// Multiple choice and true/false options of a question page. The options are the rows named
// option_mcq_tof; a chosen option is 1 in selected. The page's bridge is "handler".
var selected = [];

function optionRows() {
  return document.querySelectorAll("[name='option_mcq_tof']");
}

function mcq_tof_OnLoad() {
  var rows = optionRows();
  var attempted = JSON.parse(handler.getAttemptedDataMCQTOF() || '[]');
  selected = [];
  for (var i = 0; i < rows.length; i++) {
    selected.push(attempted[i] == 1 ? 1 : 0);
  }
  paintOptions(0);
}

// level 1 marks the chosen options right or wrong, level 2 (and review mode) also shows the right
// ones.
function paintOptions(level) {
  var rows = optionRows();
  if (handler.isReviewMode()) {
    level = 2;
  }
  var correct = level > 0 ? JSON.parse(handler.getCorrectDataMCQTOF() || '[]') : [];
  for (var i = 0; i < rows.length; i++) {
    var letter = rows[i].querySelector('.option');
    var answer = rows[i].querySelector('.answers');
    var chosen = selected[i] == 1;
    letter.style.backgroundColor = chosen ? '#ffffff' : 'transparent';
    letter.style.color = chosen ? handler.getHighLightColor() : '#ffffff';
    answer.style.backgroundColor = chosen ? '#e3f4fb' : '#ffffff';
    var right = correct[i] == 1 && (level == 2 || chosen);
    var mark = rows[i].querySelector("[name='option_mcq_tof_rw']");
    mark.style.display = right ? 'table-cell' : 'none';
    mark.style.visibility = right ? 'visible' : 'hidden';
    if (right) {
      answer.style.backgroundColor = '#dcf5dc';
    } else if (level > 0 && chosen) {
      answer.style.backgroundColor = '#f9dcdc';
    }
  }
}

function mcq_tof_onClick(row, index) {
  if (handler.isReviewMode()) {
    return;
  }
  var choose = selected[index] != 1;
  if (handler.isSingleOptionSelectMCQTOF()) {
    for (var i = 0; i < selected.length; i++) {
      selected[i] = 0;
    }
  }
  selected[index] = choose ? 1 : 0;
  paintOptions(0);
}

function saveAttemptedAnswersMCQTOF() {
  handler.setAttemptedAnswersMCQTOF(selected);
}

function resetMCQTOF() {
  for (var i = 0; i < selected.length; i++) {
    selected[i] = 0;
  }
  paintOptions(0);
}

function onFlag(flag) {
  var value = flag.getAttribute('value') == '1' ? 0 : 1;
  flag.setAttribute('value', value);
  handler.setFlaggedValue(value);
}


// Fill in the blanks: one box per blank after the question; each blank's accepted answers come
// as a JSON object, in the array handler.getOptionsJumbledJSONData gives.
function fibBlanks() {
  return JSON.parse(handler.getOptionsJumbledJSONData() || '[]');
}

function fibBoxes() {
  return document.querySelectorAll('#fib_blanks input');
}

function fibShow(showAnswers) {
  var blanks = fibBlanks();
  var attempted = JSON.parse(handler.getExtraAttempted() || '[]');
  var list = document.createElement('div');
  list.id = 'fib_blanks';
  for (var i = 0; i < blanks.length; i++) {
    var line = document.createElement('p');
    var box = document.createElement('input');
    box.type = handler.getInputType() == 'n' ? 'number' : 'text';
    box.value = attempted[i] == null ? '' : attempted[i];
    box.disabled = showAnswers;
    box.onchange = function () { handler.getAttemptedAnswersFromJS(); };
    line.appendChild(document.createTextNode((i + 1) + '. '));
    line.appendChild(box);
    list.appendChild(line);
  }
  document.body.appendChild(list);
  if (showAnswers) {
    fibShowAnswers();
  }
}

function fibIsRight(value, index) {
  var accepted = JSON.parse(fibBlanks()[index]);
  var ignoreCase = JSON.parse(handler.getIfIgnoreCase() || '[]')[index];
  for (var key in accepted) {
    var answer = '' + accepted[key];
    if (ignoreCase ? answer.toLowerCase() == value.trim().toLowerCase() : answer == value.trim()) {
      return true;
    }
  }
  return false;
}

// The boxes' values, and how many are right, as "right/blanks".
function fibValues() {
  var boxes = fibBoxes();
  var values = [];
  var right = 0;
  for (var i = 0; i < boxes.length; i++) {
    values.push(boxes[i].value);
    if (fibIsRight(boxes[i].value, i)) {
      right++;
    }
  }
  return { values: values, score: right + '/' + boxes.length };
}

function fibShowAnswers() {
  var boxes = fibBoxes();
  for (var i = 0; i < boxes.length; i++) {
    var line = boxes[i].parentNode;
    line.style.color = fibIsRight(boxes[i].value, i) ? '#2e7d32' : '#c62828';
    line.appendChild(document.createTextNode('  ' + JSON.parse(fibBlanks()[i])['0']));
  }
}

function fibClear() {
  var boxes = fibBoxes();
  for (var i = 0; i < boxes.length; i++) {
    boxes[i].value = '';
  }
}

// Match the following, drag and drop and sequencing: one row a label, each with a list of the
// same choices, the i-th starting on start[i]; right answers from handler.getCorrectanswersJSONData.
function choices(labels, start) {
  var list = document.createElement('div');
  list.id = 'choices';
  for (var i = 0; i < labels.length; i++) {
    var line = document.createElement('p');
    line.innerHTML = labels[i] + ' ';
    var pick = document.createElement('select');
    for (var j = 0; j < start.length; j++) {
      var option = document.createElement('option');
      option.value = start[j];
      option.text = start[j];
      pick.appendChild(option);
    }
    pick.selectedIndex = i < start.length ? i : 0;
    line.appendChild(pick);
    list.appendChild(line);
  }
  document.body.innerHTML = '';
  document.body.appendChild(list);
}

function picks() {
  return document.querySelectorAll('#choices select');
}

function choicesScore() {
  var correct = JSON.parse(handler.getCorrectanswersJSONData() || '[]');
  var chosen = picks();
  var right = 0;
  for (var i = 0; i < chosen.length; i++) {
    if (chosen[i].value == correct[i]) {
      right++;
    }
  }
  return right + '/' + chosen.length;
}

function choicesAnswered() {
  var correct = JSON.parse(handler.getCorrectanswersJSONData() || '[]');
  var chosen = picks();
  for (var i = 0; i < chosen.length; i++) {
    chosen[i].value = correct[i];
  }
}

// The choices under the question, each calling onPick when changed.
function questionChoices(labels, start, onPick) {
  choices(labels, start);
  var question = document.createElement('div');
  question.innerHTML = handler.getQuestion();
  document.body.insertBefore(question, document.body.firstChild);
  var chosen = picks();
  for (var i = 0; i < chosen.length; i++) {
    chosen[i].onchange = onPick;
    chosen[i].disabled = handler.getExplanationsMode();
  }
}

function pickedValues() {
  var chosen = picks();
  var values = [];
  for (var i = 0; i < chosen.length; i++) {
    values.push(chosen[i].value);
  }
  return values;
}

// Exam pages of match the following and drag and drop: the left items take the right items,
// jumbled or as last answered; a row the user changed is '1' in the saved "which are attempted".
// fresh starts with no row changed.
function matchShow(fresh) {
  var left = JSON.parse(handler.getQuestionListJSONData() || '[]');
  var done = fresh ? [] : JSON.parse(handler.getExtraAttempted() || '[]');
  questionChoices(left, JSON.parse(handler.getOptionsJumbledJSONData() || '[]'), function () {
    this.setAttribute('data-done', '1');
    matchSave();
  });
  var chosen = picks();
  for (var i = 0; i < chosen.length; i++) {
    chosen[i].setAttribute('data-done', done[i] == '1' ? '1' : '0');
  }
}

// The answer is kept as a test stores it (text), as the page shows it again (the latest list, and
// the rows set) and with its marks (a suppressed score: no quiz dialog).
function matchSave() {
  var chosen = picks();
  var done = [];
  for (var i = 0; i < chosen.length; i++) {
    done.push(chosen[i].getAttribute('data-done'));
  }
  handler.setAttemptedAnswers(pickedValues());
  handler.setAttemptedAnswers(pickedValues(), done);
  handler.setAttemptedAnswers(pickedValues(), handler.getQuestionNumber(), true);
  handler.setScoreFromJS(choicesScore(), true);
}

// Exam pages of sentence and word sequencing: each place takes one of the steps, in the order
// handed over; the order is saved, with its marks, on every change.
function sequenceShow() {
  var steps = JSON.parse(handler.getQuestionListJSONData() || '[]');
  var places = [];
  for (var i = 0; i < steps.length; i++) {
    places.push((i + 1) + '.');
  }
  questionChoices(places, steps, sequenceSave);
}

function sequenceSave() {
  handler.setAttemptedAnswers(pickedValues());
  handler.setScoreFromJS(choicesScore(), true);
}
