/*
 * Imports a spreadsheet workbook into the app's data in two phases: importWorkbook parses and
 * validates sheets into in-memory lists, and saveAll writes them in one SQLite transaction. Sheet
 * 0 holds spendings, and its Amount header names the file's currency. Sheet 1 holds incomes, sheet
 * 2 holds categories (read separately through readCategories) and sheet 3 holds recurring
 * payments; the income and recurring sheets are optional. Foreign-currency amounts are converted
 * with a looked-up rate as they are read. Per-account balance deltas build up in balanceChanges
 * while saving; they are applied to the database inside the transaction and to the account store
 * after it commits.
 */
package com.dalnomex.spendingtracker.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.model.Category;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.model.Expense;
import com.dalnomex.spendingtracker.model.Label;
import com.dalnomex.spendingtracker.model.RecurringExpense;
import com.dalnomex.spendingtracker.model.Transaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class SpreadsheetImporter {

    /**
     * Filled by readCurrency from the spending header; checkHeader appends it to the expected
     * Amount column title.
     */
    private String currencyCode = "";
    /**
     * Kept as text and passed to convertWithRate; "1" means amounts are used as read.
     */
    private String exchangeRate = "1";
    /**
     * Used both to render date cells and to validate date text strictly.
     */
    private SimpleDateFormat dateFormat;
    /**
     * When true after a successful saveAll, the categories read by readCategories replace the
     * existing ones.
     */
    private boolean categoriesChanged;
    private ArrayList<Expense> incomes;
    private ArrayList<RecurringExpense> recurringPayments;
    private ArrayList<Transaction> spendings;
    private ArrayList<Label> categories;
    /**
     * Net amount per account id to subtract from that account's balance. Spendings add to it,
     * incomes subtract from it, and transfer incomes add to the account named as their source.
     */
    private HashMap<Long, Float> balanceChanges;
    SpendingDatabase database;
    private Context context;
    private CurrencySettings currencyRates;
    AccountManager accountStore;
    private ErrorListener errorListener;
    private ConflictListener conflictListener;

    public interface ConflictListener {
        void onConflict(ArrayList<String> existingCategories, ArrayList<String> newCategories);
    }

    public interface ErrorListener {
        void onError(String title, String error);
    }

    public SpreadsheetImporter(Context ctx) {
        balanceChanges = new HashMap<Long, Float>();

        context = ctx;
        database = SpendingDatabase.getInstance(ctx);
        currencyRates = CurrencySettings.getInstance(context);
        accountStore = AccountManager.getInstance(context);
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    }

    public void setCategoriesChanged(boolean flag) {
        categoriesChanged = flag;
    }

    public void setConflictListener(ConflictListener listener) {
        conflictListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public ArrayList<Label> getCategories() {
        return categories;
    }

    /**
     * Returns true when every cell up to the row's last cell number reads as an empty string. A
     * row with no cells, for which POI reports -1, also counts as empty.
     */
    private boolean isRowEmpty(Row row) {
        boolean result = false;
        int i;
        for (i = 0; i < row.getLastCellNum(); i++) {
            String value = readCellString(row, i);

            if (!value.isEmpty())
                break;
        }

        if (i >= row.getLastCellNum()) {
            result = true;
        }

        return result;
    }

    private String readTag(Row row, int col) {
        // Strips whitespace and commas, so " food, fun" becomes "foodfun".
        return readCellString(row, col).replaceAll("[\\s,]", "");
    }

    private String readDate(Row row, int col) {
        Cell cell = row.getCell(col);
        String value = "";

        if (cell != null) {
            // Numeric cells are taken as date values and rendered in the yyyy/MM/dd HH:mm:ss
            // pattern; any other cell is used as its text.
            if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                Date date = cell.getDateCellValue();
                value = dateFormat.format(date);
            } else {
                value = cell.toString();
            }
        }

        return value;
    }

    private String readAmount(Row row, int col) {
        String amount = readCellString(row, col);
            // Conversion runs only for a foreign file currency and a non-empty cell. Blank amounts
            // stay blank, so validation then rejects them.
            if (!exchangeRate.equals("1") && !amount.isEmpty()) {
                amount = currencyRates.convertWithRate(amount, exchangeRate);
            }
        return amount;
    }

    private Long findAccountId(String accountName) throws Exception {
        Category account = accountStore.getAccountByName(accountName);

        // Caught by readSpendings and reported as an invalid row.
        if(account == null)
            throw new Exception("Account " + accountName + "not found");

        return account.getId();
    }

    private boolean readSpendings(Workbook workbook) {
        boolean result = true;
        spendings = new ArrayList<Transaction>();
        int rowCount = 0;

        try {
            Sheet sheet = workbook.getSheetAt(0);
            Iterator<Row> rows = sheet.iterator();
            // On an empty sheet, rows.next throws before the counter moves, so the error names row
            // 0.
            Row header = rows.next();

            // The header counts as row 1, so a failure on the first data row reports row 2.
            rowCount++;
            checkHeader(header, Arrays.asList("Date", "Category", "Amount", "Note", "Tag1", "Tag2", "Tag3", "Account"));

            while (rows.hasNext()) {
                Row currentRow = rows.next();
                rowCount++;

                String date = readDate(currentRow, 0);
                String amount = readAmount(currentRow, 2);
                String category = readCellString(currentRow, 1);
                String note = readCellString(currentRow, 3);
                String tag1 = readTag(currentRow, 4);
                String tag2 = readTag(currentRow, 5);
                String tag3 = readTag(currentRow, 6);
                String accountName = readCellString(currentRow, 7);

                // A blank account cell falls back to the localized cash account name.
                if (accountName.isEmpty()) {
                    accountName = context.getResources().getString(R.string.cash);
                }

                // skip if row empty
                if (isRowEmpty(currentRow))
                    continue;

                // validate spending
                validateSpending(currentRow.getRowNum() + 1, date, category, amount, note, tag1, tag2, tag3);

                // create spendings
                Transaction spending = new Transaction(date, category, amount, note, tag1, tag2, tag3, findAccountId(accountName));
                // The account id comes from findAccountId, so an unknown account name also fails
                // the row.
                spendings.add(spending);
            }
        } catch (Exception ex) {
            // Any exception ends the whole sheet read and returns false. That covers a wrong
            // header, a strict date parse, a number parse or an unknown account, so one bad row
            // rejects the import. The listener is optional.
            if( errorListener != null) {
                errorListener.onError("Read spendings", "Row " + rowCount + "not valid");
            }

            result = false;
        }

        return result;
    }


    private boolean readRecurring(Workbook workbook) {
        boolean result = true;
        recurringPayments = new ArrayList<RecurringExpense>();

        // With fewer than four sheets there is no recurring sheet; that is accepted with an empty
        // list.
        if(workbook.getNumberOfSheets() < 4)
            return result;

        int rowCount = 0;

        try {
            Sheet sheet = workbook.getSheetAt(3);
            Iterator<Row> rows = sheet.rowIterator();
            Row header = rows.next();

            // Order matters, because checkHeader compares these titles position by position.
            List<String> expectedHeader = Arrays.asList("Category", "Amount", "Date", "Repeat", "NextDate", "Tag1", "Tag2", "Tag3", "Note", "Account");
            rowCount++;
            checkHeader(header, expectedHeader);

            while (rows.hasNext()) {
                Row currentRow = rows.next();
                rowCount++;

                String category = readCellString(currentRow, 0);
                String amount = readAmount(currentRow, 1);
                String date = readDate(currentRow, 2);
                String repeat = readCellString(currentRow, 3);
                String nextDate = readDate(currentRow, 4);
                // Tags here keep spaces and commas, unlike spendings, whose tags go through
                // readTag.
                String tag1 = readCellString(currentRow, 5);
                String tag2 = readCellString(currentRow, 6);
                String tag3 = readCellString(currentRow, 7);
                String note = readCellString(currentRow, 8);
                String accountName = readCellString(currentRow, 9);

                // skip if row empty
                if (isRowEmpty(currentRow))
                    continue;

                // validate recurring payment
                validateRecurring(date, category, amount, repeat, accountName, nextDate);

                // create recurring payment
                long accountId = accountStore.getAccountByName(accountName).getId();
                // An account name with no match makes the lookup just before this line throw,
                // which is reported as an invalid row.
                RecurringExpense transaction = new RecurringExpense(date, category, amount, note, tag1, tag2, tag3, accountId, repeat, nextDate);
                recurringPayments.add(transaction);
            }
        } catch (Exception ex) {
            if( errorListener != null) {
                errorListener.onError("Read recurring payments", "Row " + rowCount + "not valid");
            }

            result = false;
        }

        return result;
    }

    private boolean readIncomes(Workbook workbook) {
        boolean result = true;
        incomes = new ArrayList<Expense>();

        // With fewer than two sheets there is no income sheet; the import continues with no
        // incomes.
        if (workbook.getNumberOfSheets() < 2)
            return result;


        int rowCount = 0;

        try {
            Sheet sheet = workbook.getSheetAt(1);
            Iterator<Row> rows = sheet.rowIterator();
            Row header = rows.next();

            List<String> expectedHeader = Arrays.asList("Date", "Account", "Amount", "Source", "IsTransfer", "Note");
            rowCount++;
            checkHeader(header, expectedHeader);

            while (rows.hasNext()) {
                Row currentRow = rows.next();
                rowCount++;

                String date = "";
                Cell cell = currentRow.getCell(0);
                if (cell != null) {
                    // Same date handling as readDate: numeric cells are formatted, other cells are
                    // used as text.
                    if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                        Date dateTime = cell.getDateCellValue();
                        date = dateFormat.format(dateTime);
                    } else {
                        date = cell.toString();
                    }
                }
                String accountName = readCellString(currentRow, 1);
                String amount = readAmount(currentRow, 2);
                String source = readCellString(currentRow, 3);
                String isTransfer = readCellString(currentRow, 4);
                String note = readCellString(currentRow, 5);

                // skip if row empty
                if (isRowEmpty(currentRow))
                    continue;

                // validate income
                validateIncome(date, accountName, amount, source, isTransfer, note);

                // create income
                long accountId = accountStore.getAccountByName(accountName).getId();
                // isTransfer is true only when the cell text is exactly "1".
                Expense income = new Expense(null,
                        accountId,
                        date,
                        source,
                        Float.valueOf(amount),
                        note,
                        isTransfer.equals("1"));

                incomes.add(income);
            }
        } catch (Exception ex) {
            if( errorListener != null) {
                errorListener.onError( "Read incomes", "Row " + rowCount + "not valid");
            }

            result = false;
        }

        return result;
    }


    /**
     * Must follow a successful importWorkbook, so that the lists are set. All inserts and the
     * database balance updates share one transaction, and in-memory balances change only after it
     * commits. On failure, accounts activated by initial-balance rows are passed to resetAccount,
     * because activateAccount also changed them outside the transaction. Categories are replaced
     * last, and only when the save succeeded and categoriesChanged is set.
     */
    public boolean saveAll() {
        SQLiteDatabase db = database.getWritableDatabase();
        List<Category> insertedAccounts = new ArrayList<>();
        boolean result;
        db.beginTransaction();

        try {
            // Spendings and incomes must fill balanceChanges before updateAccountBalances reads
            // it.
            insertSpendings(db, spendings);
            insertedAccounts = insertIncomes(db, incomes);
            updateAccountBalances(db);
            insertRecurring(db, recurringPayments);

            db.setTransactionSuccessful();
            result = true;
        } catch (Exception ex) {
            // Because setTransactionSuccessful is skipped, endTransaction rolls back every write
            // made so far.
            ex.printStackTrace();
            result = false;
        } finally {
            db.endTransaction();
        }

        if(result) {
            applyBalanceChanges();
        } else {
            for(Category account: insertedAccounts) {
                accountStore.resetAccount(account);
            }
        }

        if(result && categoriesChanged) {
            saveCategories(categories);
        }
        return result;
    }

    private void insertSpendings(SQLiteDatabase db, List<Transaction> spendings) {
        for(Transaction spending: spendings) {
            if(!balanceChanges.containsKey(spending.getAccountId())) {
                balanceChanges.put(spending.getAccountId(), 0f);
            }

            // Sums are parsed from text and added. Two spendings of "12.5" and "7.5" on the same
            // account leave 20.0 for it.
            float amount = balanceChanges.get(spending.getAccountId()) + Float.parseFloat(spending.getSum());
            balanceChanges.put(spending.getAccountId(), amount);
            database.insertSpending(spending, db);
        }
    }

    private List<Category> insertIncomes(SQLiteDatabase db, ArrayList<Expense> incomes) {
        List<Category> insertedAccounts = new ArrayList<>();
        for(Expense income: incomes) {
            if(!balanceChanges.containsKey(income.getAccountId())) {
                balanceChanges.put(income.getAccountId(), 0f);
            }

            // Initial-balance rows are recognised by a Source equal to the localized
            // initial-balance string.
            if(income.getSource().equals(context.getResources().getString(R.string.initial_balance))) {
                Category account = accountStore.getAccount(income.getAccountId());
                // Only an inactive account is activated, with a zero balance in the database and
                // in memory, and then credited. An initial balance for an account that is already
                // active is skipped and not inserted.
                if(!account.isChecked()) {
                    accountStore.activateAccount(account, 0f, db);
                    accountStore.activateAccount(account, 0f);
                    insertedAccounts.add(account);

                    IncomeStore.insertIncome(income, db);
                    // Incomes subtract from the delta, and the later subtraction of a negative
                    // delta raises the balance. An income of 50 plus a spending of 20 on one
                    // account gives -30.
                    float amount = balanceChanges.get(income.getAccountId()) - income.getAmount();
                    balanceChanges.put(income.getAccountId(), amount);
                }
            } else {
                IncomeStore.insertIncome(income, db);
                float amount = balanceChanges.get(income.getAccountId()) - income.getAmount();
                balanceChanges.put(income.getAccountId(), amount);

                // For a transfer, the account named in Source gets the same amount added to its
                // delta, so its balance drops by what this income adds.
                if(income.isTransfer()) {
                    Category targetAccount = accountStore.getAccountByName(income.getSource());
                    if(!balanceChanges.containsKey(targetAccount.getId())) {
                        balanceChanges.put(targetAccount.getId(), 0f);
                    }
                    amount = balanceChanges.get(targetAccount.getId()) + income.getAmount();
                    balanceChanges.put(targetAccount.getId(), amount);
                }
            }
        }

        return insertedAccounts;
    }

    private void updateAccountBalances(SQLiteDatabase db) {
        for (Category account : accountStore.getAccounts()) {
            // Update active accounts
            if (account.isChecked()) {
                if (balanceChanges.containsKey(account.getId())) {
                    // Writes the change through the transaction's database; applyBalanceChanges
                    // repeats it in memory after the commit.
                    accountStore.subtractBalance(account, balanceChanges.get(account.getId()), db);
                }
            }
        }
    }

    private void insertRecurring(SQLiteDatabase db, ArrayList<RecurringExpense> recurringPayments) {
        ExpenseCache expenseCache = ExpenseCache.getInstance(context);
        ArrayList<RecurringExpense> existingExpenses = expenseCache.getExpenses();

        for (RecurringExpense expense: recurringPayments) {
            boolean exists = false;

            for(RecurringExpense e: existingExpenses) {
                // A payment counts as existing when any cached payment matches its date, category,
                // repeat option and account id; the || keeps a match once found.
                exists = (e.getDate().equals(expense.getDate()) &&
                        e.getCategory().equals(expense.getCategory()) &&
                        e.getRepeatOption().equals(expense.getRepeatOption()) &&
                        e.getAccountId() == expense.getAccountId()) || exists;
            }

            if(!exists) {
                // Recurring payments are stored through ExpenseCache rather than the transaction's
                // database.
                expenseCache.addExpense(expense);
            }
        }
    }

    /**
     * Selects accounts the same way as updateAccountBalances, but uses the overload without a
     * database.
     */
    private void applyBalanceChanges() {
        for (Category account : accountStore.getAccounts()) {
            // Update active accounts
            if (account.isChecked()) {
                if (balanceChanges.containsKey(account.getId())) {
                    accountStore.subtractBalance(account, balanceChanges.get(account.getId()));
                }
            }
        }
    }

    /**
     * Reads sheet 2 as name and icon pairs and decides whether they may replace the current
     * categories. It returns false only after reporting a conflict to conflictListener, which must
     * therefore be set. If no categories exist yet, the new ones are accepted by setting
     * categoriesChanged. A missing sheet or any read error returns true.
     */
    public boolean readCategories(Workbook workbook) {
        CategoryManager categoryManager = CategoryManager.getInstance(context);
        ArrayList<String> existingCategoryNames = categoryManager.getCategoryNames();
        ArrayList<String> iconNames = categoryManager.getAllIconNames(context);
        categories = new ArrayList<>();
        ArrayList<String> newCategoryNames = new ArrayList();
        categoriesChanged = false;

        boolean result = true;
        boolean hasChanges = false;

        try {
            Sheet sheet = workbook.getSheetAt(2);
            int index = 0;
            Iterator<Row> rows = sheet.iterator();

            if (rows.hasNext()) {
                Row header = rows.next();
            }

            while (rows.hasNext()) {
                Row currentRow = rows.next();

                String name = readCellString(currentRow, 0);
                String logo = readCellString(currentRow, 1);

                // Rows with a blank name, a blank icon or an unknown icon are dropped.
                if (!name.isEmpty() && !logo.isEmpty() && iconNames.contains(logo)) {
                    Long time = Calendar.getInstance().getTimeInMillis();

                    // The key is the current time plus the row index, which keeps keys distinct
                    // within one read.
                    Label category = new Label(logo, String.valueOf(time + index), name);
                    categories.add(category);
                    newCategoryNames.add(name);

                    if(!existingCategoryNames.contains(name)) {
                        hasChanges = true;
                    }
                }

                index++;
            }

            // A different count is a change even when every name already exists, for example 4
            // existing categories against 3 imported.
            if(categories.size() != existingCategoryNames.size()) {
                hasChanges = true;
            }

            if(!newCategoryNames.isEmpty()) {
                if(existingCategoryNames.isEmpty()) {
                    categoriesChanged = true;
                } else if(hasChanges) {
                    result = false;
                    conflictListener.onConflict(existingCategoryNames, newCategoryNames);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = true;
        }
        return result;
    }

    private String readCellString(Row currentRow, int pos) {
        Cell cell = currentRow.getCell(pos);
        String value = "";

        if (cell != null) {
            value = cell.toString();
        }
        return value;
    }

    public boolean saveCategories(ArrayList<Label> newCategories) {
        CategoryManager categoryManager = CategoryManager.getInstance(context);
        ArrayList<Label> categories = categoryManager.getCategories();
        // Removal runs over a copy, so the loop stays valid even if removeCategory alters the list
        // that getCategories returned.
        ArrayList<Label> categoriesTmp = (ArrayList<Label>) categories.clone();
        int numberOfCategories = categories.size();

        // Delete existing categories
        for (int index = 0; index < numberOfCategories; index++) {
            categoryManager.removeCategory(categoriesTmp.get(index));
        }

        Long time = Calendar.getInstance().getTimeInMillis();

        // Save new categories
        for (int index = 0; index < newCategories.size(); index++) {
            // Categories are added in reverse with increasing timestamps: for A, B, C, C gets
            // time+0 and A gets time+2.
            Label category = newCategories.get(newCategories.size() - index - 1);
            categoryManager.addCategory(category.getKey(), category.getSubtitle(), time + index);
        }

        return true;
    }

    private void validateSpending(int line, String date, String category, String amount, String note, String tag1, String tag2, String tag3) throws Exception {
        // Dates are parsed strictly with dateFormat, so text not in the yyyy/MM/dd HH:mm:ss
        // pattern throws a ParseException.
        if (date == null || date.isEmpty()) {
            throw new Exception("Date not valid");
        } else {
            dateFormat.setLenient(false);
            dateFormat.parse(date);
        }

        if (category == null || category.isEmpty()) {
            throw new Exception("Account missing");
        }

        // The decimal point must not sit past index 10. "12345678901.5" has it at index 11 and is
        // rejected; parseDouble then rejects non-numeric text.
        if (amount == null || amount.isEmpty() || amount.indexOf(".") > 10) {
            throw new Exception("Amount invalid");
        } else {
            Double.parseDouble(amount);
        }
    }

    private void validateIncome(String date, String accountName, String amount, String source, String isTransfer, String note) throws Exception {
        if (date == null || date.isEmpty()) {
            throw new Exception("Date not valid");
        } else {
            dateFormat.setLenient(false);
            dateFormat.parse(date);
        }

        if (accountName == null || accountName.isEmpty()) {
            throw new Exception("Account missing");
        }

        if (amount == null || amount.isEmpty() || amount.indexOf(".") > 10) {
            throw new Exception("Amount invalid");
        } else {
            Double.parseDouble(amount);
        }
    }

    private void validateRecurring(String date, String category, String amount, String repeat, String accountName, String nextDate) throws Exception {
        if (date == null || date.isEmpty()) {
            throw new Exception("Date not valid");
        } else {
            dateFormat.setLenient(false);
            dateFormat.parse(date);
        }

        if (category == null || category.isEmpty()) {
            throw new Exception("Category is missing");
        }

        if (amount == null || amount.isEmpty() || amount.indexOf(".") > 10) {
            throw new Exception("Amount invalid");
        }

        if (repeat == null || repeat.isEmpty()) {
            throw new Exception("Repeat invalid");
        }

        if (accountName == null || accountName.isEmpty()) {
            throw new Exception("Account invalid");
        }

        // Parsed only after the presence checks, so a non-numeric amount fails here.
        Double.parseDouble(amount);

        Date nextDateTime;
        if (nextDate == null || nextDate.isEmpty()) {
            throw new Exception("NextDate not valid");
        } else {
            dateFormat.setLenient(false);
            nextDateTime = dateFormat.parse(nextDate);
        }

        Calendar c = Calendar.getInstance();
        c.setTime(nextDateTime);
        // A next date whose year is before 2017 is rejected.
        if (c.get(Calendar.YEAR) < 2017) {
            throw new Exception("Next date to old");
        }
    }

    /**
     * The header must match in count, order and trimmed text. Amount is expected as "Amount
     * (CODE)", with the code set by readCurrency, so readCurrency must run first. A non-text
     * header cell makes getStringCellValue throw, which is also reported as invalid.
     */
    public void checkHeader(Row firstRow, List<String> expectedHeaderList) throws Exception {

        List cellHeader = new ArrayList();
        List filterExpected = new ArrayList();

        for (String s : expectedHeaderList) {

            if (s.equals("Amount")) s += " (" + currencyCode + ")";

            filterExpected.add(s.trim());
        }

        for (Iterator<Cell> cellIterator = firstRow.cellIterator(); cellIterator.hasNext(); ) {
            cellHeader.add(cellIterator.next().getStringCellValue().trim());
        }

        if (!Arrays.equals(cellHeader.toArray(), filterExpected.toArray())){
            throw new Exception("Header not valid");
        }
    }

    public boolean importWorkbook(Workbook workbook) {
        readCurrency(workbook);

        // readCurrency must succeed before any sheet is read. The other reads then run in order
        // (incomes, spendings, recurring payments) and stop at the first failure. Categories are
        // not read here.
        return readCurrency(workbook)
                && readIncomes(workbook)
                && readSpendings(workbook)
                && readRecurring(workbook);
    }

    private boolean readCurrency(Workbook workbook) {
        boolean result = false;

        try {
            Sheet sheet = workbook.getSheetAt(0);
            Row currentRow = sheet.getRow(0);
            Cell currencyCell = currentRow.getCell(2);

            // The greedy match removes everything up to the last "(", and the ")" is then dropped,
            // so "Amount (EUR)" gives "EUR".
            currencyCode = currencyCell.getStringCellValue().replaceFirst( ".+\\(", "" );
            currencyCode = currencyCode.replaceFirst( "\\)", "" );

            if(!currencyCode.equals(currencyRates.getDefaultCurrencyCode())) {
                // Currency.getInstance throws for an unknown code, and the catch turns that into a
                // false result.
                Currency c = Currency.getInstance(currencyCode);
                c.getSymbol();

                exchangeRate = currencyRates.lookupRate(currencyCode);
                currencyCode = c.getCurrencyCode();
            } else {
                // The file's currency is the default one, so amounts are taken unconverted.
                currencyCode = currencyRates.getDefaultCurrencyCode();
                exchangeRate = "1";
            }

            result = true;
        } catch (Exception ex) {
        }

        // False when sheet 0, its first row or that row's third cell is missing, or when the
        // currency code is unknown.
        return result;
    }

}
